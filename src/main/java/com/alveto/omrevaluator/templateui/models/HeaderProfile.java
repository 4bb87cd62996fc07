/*
 * Describes the header block printed above the answer area: a profile name, labelled fields, an
 * optional title and instruction text, and an empty height. The static factories build preset
 * profiles, each with a fresh label list, so editing one profile's labels never touches another's.
 * The constructor stores the list it is given, not a copy.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Constants;

public class HeaderProfile implements Serializable {

    /**
     * These defaults hold only for the no-argument constructor. The full constructor overwrites
     * all five fields, and sets labels to whatever list is passed, null included.
     */
    ArrayList<HeaderLabel> labels= new ArrayList<>();
    private int emptyHeight = 0;
    private String headerProfileName = "Default";

    private String title = null;

    private String instruction = null;

    public HeaderProfile(String headerProfileName, ArrayList<HeaderLabel> labels, String title, String instruction, int emptyHeight) {

        this.labels = labels;
        this.headerProfileName = headerProfileName;
        this.title = title;
        this.instruction = instruction;
        this.emptyHeight = emptyHeight;
    }

    /**
     * Has no labels, title or instruction, but its empty height is 60, while the other three
     * presets use 0.
     */
    public static HeaderProfile getBlankHeaderprofile(){
        ArrayList<HeaderLabel> labels = new ArrayList<>();
        return new HeaderProfile("Blank",labels, null, null, 60);
    }
    /**
     * Has the same three fields as the default preset, plus a fixed instruction block whose lines
     * are joined by newline characters.
     */
    public static HeaderProfile getDefaultMediumHeaderprofile(){
        ArrayList<HeaderLabel> labels = new ArrayList<>();
        labels.add( new HeaderLabel(HeaderLabel.Size.MEDIUM, "NAME"));
        labels.add( new HeaderLabel(HeaderLabel.Size.MEDIUM, "EXAM"));
        labels.add( new HeaderLabel(HeaderLabel.Size.SMALL, "DATE"));
        String sampleInstruction = "Instruction for filling the sheet\n" +
                "  1. This sheet should not be folded or crushed\n" +
                "  2. Use only blue/black ball pen or 2HB pencil\n" +
                "  3. Circle should darkened completely and properly\n" +
                "  4. Erase marked circle completely for deselect";
        return new HeaderProfile("Default Medium",labels, null, sampleInstruction, 0);
    }

    /**
     * The name comes from Constants.DEFAULT_NAME, the same constant LabelProfile uses for its
     * default profile name.
     */
    public static HeaderProfile getDefaultHeaderprofile(){
        ArrayList<HeaderLabel> labels = new ArrayList<>();
        labels.add( new HeaderLabel(HeaderLabel.Size.MEDIUM, "NAME"));
        labels.add( new HeaderLabel(HeaderLabel.Size.MEDIUM, "EXAM"));
        labels.add( new HeaderLabel(HeaderLabel.Size.SMALL, "DATE"));
        return new HeaderProfile(Constants.DEFAULT_NAME,labels, null, null, 0);
    }

    public static HeaderProfile getNoneHeaderprofile(){
        ArrayList<HeaderLabel> labels = new ArrayList<>();
        return new HeaderProfile("None",labels, null,  null, 0);
    }

    public int getEmptyHeight() {
        return emptyHeight;
    }

    public String getHeaderProfileName() {
        return headerProfileName;
    }

    public String getInstruction() {
        return instruction;
    }

    public ArrayList<HeaderLabel> getLabels() {
        return labels;
    }

    public String getTitle() {
        return title;
    }

    public void setEmptyHeight(int emptyHeight) {
        this.emptyHeight = emptyHeight;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public  HeaderProfile(){

    }
}

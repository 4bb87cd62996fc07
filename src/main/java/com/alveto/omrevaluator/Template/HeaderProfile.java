/*
 * Describes the header printed at the top of an answer sheet: a profile name, an ordered list of
 * labelled fields, an optional title and instruction text, and an empty height. Static factories
 * build the stock profiles. Blank has no labels and an empty height of 60. The two defaults share
 * NAME, EXAM and DATE labels, and the medium one adds filling instructions. The labels list is
 * public and the getter returns that same list, so edits through either path change the profile.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.MarkTypeTokens;

public class HeaderProfile implements Serializable {

    private String headerProfileName;
    public ArrayList<HeaderLabel> labels = new ArrayList<>();
    private String title;
    private String instruction;
    private int emptyHeight = 0;


    /**
     * Named "Default" with no title, instruction or labels, and an empty height of 0 from the
     * field initializer.
     */
    public HeaderProfile() {
        headerProfileName = "Default";
        title = null;
        instruction = null;
        labels = new ArrayList<>();
    }

    public HeaderProfile(
            String headerProfileName,
            ArrayList<HeaderLabel> labels,
            String title,
            String instruction,
            int emptyHeight) {
        // Keeps the caller's list itself, so later additions to that list appear in this profile.
        this.labels = labels;
        this.headerProfileName = headerProfileName;
        this.title = title;
        this.instruction = instruction;
        this.emptyHeight = emptyHeight;
    }

    public static HeaderProfile getBlankHeaderprofile() {
        ArrayList<HeaderLabel> headerLabels = new ArrayList<>();
        return new HeaderProfile("Blank", headerLabels, null, null, 60);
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

    public static HeaderProfile getDefaultHeaderprofile() {
        ArrayList<HeaderLabel> headerLabels = new ArrayList<>();
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.MEDIUM, "NAME"));
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.MEDIUM, "EXAM"));
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.SMALL, "DATE"));
        // Takes its name from MarkTypeTokens.DEFAULT_PROFILE_NAME, while the other two factories
        // use literal names.
        return new HeaderProfile(MarkTypeTokens.DEFAULT_PROFILE_NAME, headerLabels, null, null, 0);
    }

    public static HeaderProfile getDefaultMediumHeaderprofile() {
        ArrayList<HeaderLabel> headerLabels = new ArrayList<>();
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.MEDIUM, "NAME"));
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.MEDIUM, "EXAM"));
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.SMALL, "DATE"));
        // The text carries embedded newlines, with a two-space indent before each numbered line.
        String markerInstuction = "Instruction for filling the sheet\n" +
                "  1. This sheet should not be folded or crushed\n" +
                "  2. Use only blue/black ball pen or 2HB pencil\n" +
                "  3. Circle should darkened completely and properly\n" +
                "  4. Erase marked circle completely for deselect";
        return new HeaderProfile("Default Medium", headerLabels, null, markerInstuction, 0);
    }
}

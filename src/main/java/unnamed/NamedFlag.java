/*
 * A parser element that carries a validated name and an on/off flag. The constructor goes through
 * setName, so an invalid or null name makes construction throw.
 */
package unnamed;

public abstract class NamedFlag extends ParserElement {
    public String name  = null;
    public boolean enabled = false;

    public NamedFlag(String name, boolean enabled) {
        setName(name);
        setEnabled(enabled);
    }

    /**
     * Empty names are rejected. The first character may not be a digit, '.', ',', parenthesis,
     * operator, space, tab or newline. Later characters may be digits or '.' but none of the
     * others. For example, "x1.5" passes, while "1x" and "a b" fail.
     */
    public static boolean isValidName(String name) {
        if(name.length() == 0)
            return false;

        char c = name.charAt(0);
        if('0' <= c && c <= '9' || c == '.' || c == ',' || c == '(' || c == ')'
                || c == '^' || c == '*' || c == '/' || c == '+' || c == '-' || c == ' '
                || c == '\t' || c == '\n') return false;

        for(int i = 1; i < name.length(); i++) {
            c = name.charAt(i);

            if(c == ',' || c == '(' || c == ')' ||
                    c == '^' || c == '*' || c == '/' || c == '+' || c == '-' || c == ' '
                    || c == '\t' || c == '\n')
                return false;
        }

        return true;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        if(name == null)
            throw new IllegalArgumentException("name cannot be null");

        if(!isValidName(name))
            throw new IllegalArgumentException("invalid name: " + name);

        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

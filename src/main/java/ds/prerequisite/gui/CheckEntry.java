package ds.prerequisite.gui;

/** Check data definition */
public class CheckEntry
{
    /**
     * title, name of check
     */
    public String title;

    /**
     * status of check
     */
    public int status;

    /**
     * short result message
     */
    public String message;

    /**
     * detailed texts of check
     */
    public String detail;
}

/*
 * Defines the title, description, applicability, current value and status each rule reports.
 */
package app.prerequisite.rule;

public interface Requirement {
    public String getTitle();

    public String getDescription(boolean html);

    public boolean isApplicable();

    public String getCurrentValue();

    public int getStatus();
}

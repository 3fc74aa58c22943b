/*
 * Mutable record of one console check's title, status code and message.
 */
package ds.prerequisite.gui;

final class CheckItem
{
    public String title;
    public int status;
    public String message;
}

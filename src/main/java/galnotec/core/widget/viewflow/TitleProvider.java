/*
 * Supplies the title string to show for a given position index.
 */
package galnotec.core.widget.viewflow;

public interface TitleProvider {

    public String getTitle(int pos);
}

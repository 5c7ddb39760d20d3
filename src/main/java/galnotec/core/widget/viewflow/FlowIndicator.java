/*
 * Bound to a ViewFlow, it receives that flow's scroll offsets and view-switch events.
 */
package galnotec.core.widget.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void onScrolled(int h, int v, int oldh, int oldv);

    public void setViewFlow(ViewFlow view);
}

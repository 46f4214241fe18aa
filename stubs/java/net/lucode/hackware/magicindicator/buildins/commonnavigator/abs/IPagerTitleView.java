// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator) written for this app: a title that shows how selected it is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** 1 while this title's page shows, 0 while another does, in between while the pager scrolls. */
    void onSelectedFraction(float fraction);
}

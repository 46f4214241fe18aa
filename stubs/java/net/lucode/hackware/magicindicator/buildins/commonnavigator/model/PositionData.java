// Stand-in for MagicIndicator's PositionData (net.lucode.hackware.magicindicator) written for this app: a tab's left and right edge.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mRight;

    public int width() {
        return mRight - mLeft;
    }
}

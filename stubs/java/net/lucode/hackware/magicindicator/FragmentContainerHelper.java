// Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware.magicindicator) written for this app: tab positions, extended past either end.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class FragmentContainerHelper {
    /** The tab at index; past either end, the end tab shifted by whole tab widths. */
    public static PositionData getImitativePositionData(List<PositionData> positions, int index) {
        if (index >= 0 && index < positions.size()) return positions.get(index);
        PositionData edge = positions.get(index < 0 ? 0 : positions.size() - 1);
        int shift = (index < 0 ? index : index - positions.size() + 1) * edge.width();
        PositionData result = new PositionData();
        result.mLeft = edge.mLeft + shift;
        result.mRight = edge.mRight + shift;
        return result;
    }
}

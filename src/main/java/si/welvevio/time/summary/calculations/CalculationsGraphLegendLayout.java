/*
 * Rebuilds its child rows from a GraphData array each time updateData runs. Each row gets up to
 * two filled legend areas with a colour icon, label and time span.
 */
package si.welvevio.time.summary.calculations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.welvevio.time.R;
import si.welvevio.time.api.calculations.GraphData;
import si.welvevio.time.helpers.DrawHelper;

/**
 * Displays the calculations graph legend, two items per line
 */
public class CalculationsGraphLegendLayout extends LinearLayout {
    /**
     * Set in onFinishInflate, so updateData needs the layout to have been inflated from XML.
     */
    private LayoutInflater _layoutInflater;

    public CalculationsGraphLegendLayout(Context context) {
        super(context);
    }

    public CalculationsGraphLegendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _layoutInflater = LayoutInflater.from(getContext());
    }

    public void updateData(GraphData[] graphDataList) {
        // Old rows are cleared first, so null or empty input leaves the legend empty.
        removeAllViews();

        if (graphDataList == null || graphDataList.length == 0) {
            return;
        }

        // For example, 5 items give ceil(2.5) = 3 lines: two full lines and a last line with only
        // a left item.
        int lineCount = (int) Math.ceil(graphDataList.length / 2.0);
        int itemIndex = 0;

        for (int line = 0; line < lineCount; line++) {
            // The row is inflated without attaching, using this layout for its parameters, and is
            // added explicitly below.
            View lineLayout = _layoutInflater.inflate(R.layout.calculations_graph_legend_line_layout, this, false);
            GraphData data = graphDataList[itemIndex];
            View leftArea = lineLayout.findViewById(R.id.calc_graph_item_left);
            fillDataToView(leftArea, data);
            itemIndex++;

            // The right area is filled only while an item remains. Otherwise it keeps the state it
            // had in the inflated layout.
            if (graphDataList.length > itemIndex) {
                data = graphDataList[itemIndex];
                View rightArea = lineLayout.findViewById(R.id.calc_graph_item_right);
                fillDataToView(rightArea, data);
                itemIndex++;
            }

            // The first line's divider is hidden, so dividers appear only between lines.
            if (line == 0) {
                View divider = lineLayout.findViewById(R.id.calc_graph_item_divider);
                divider.setVisibility(View.GONE);
            }

            addView(lineLayout);
        }
    }

    private void fillDataToView(View view, GraphData data) {
        view.setVisibility(View.VISIBLE);
        CalculationsGraphLegendIconView iconView = (CalculationsGraphLegendIconView)view.findViewById(R.id.calc_graph_legend_item_img);
        // The icon draws nothing if the parsed colour is fully transparent.
        iconView.setColor(DrawHelper.parseColor(data.Color));
        TextView itemTitle = (TextView) view.findViewById(R.id.calc_graph_legend_item_title);
        itemTitle.setText(data.Label);
        TextView itemValue = (TextView) view.findViewById(R.id.calc_graph_legend_item_value);
        itemValue.setText(data.TimeSpan);
    }
}

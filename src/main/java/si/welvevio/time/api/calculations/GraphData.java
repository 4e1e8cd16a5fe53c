/*
 * One graph entry: id, label, time span text, integer value and color string.
 */
package si.welvevio.time.api.calculations;

public class GraphData {

    public int Id;
    public String Label;
    public String TimeSpan;
    public int Value;
    public String Color;
}

/*
 * Lets a fragment report, as an int, which summary mode it shows.
 */
package si.welvevio.time.summary;

public interface ISummaryModeType {
    public int getSummaryModeType();
}

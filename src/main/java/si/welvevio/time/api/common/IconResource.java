/*
 * Pairs an icon id with a colour, both as plain strings.
 */
package si.welvevio.time.api.common;

public class IconResource {
    public String IconId;
    public String Color;
}

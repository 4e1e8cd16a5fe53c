/*
 * Lets a host hand out the header navigation manager it owns.
 */
package si.welvevio.time.navigation;

public interface ITopNavigationListener
{
    AbstractTopNavigationManager getTopNavigationManager();
}

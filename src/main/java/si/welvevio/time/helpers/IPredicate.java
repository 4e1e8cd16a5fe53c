/*
 * Single-method test applied by CommonHelper.filter, CommonHelper.firstOrDefault and PeopleFilter.
 */
package si.welvevio.time.helpers;

public interface IPredicate<T> {
    boolean apply(T t);
}

/*
 * Receives the index of a tapped MySegColumn item after it has been selected.
 */
package android.fly.com.flytruckuser.myview;

public interface MySegColumnListener {
    void itemClick(int itemIndex);
}

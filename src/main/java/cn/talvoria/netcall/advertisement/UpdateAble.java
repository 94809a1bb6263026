/*
 * Lets a component receive a new Advertisement to show.
 */
package cn.talvoria.netcall.advertisement;

public interface UpdateAble {
    public void updateAd(Advertisement ad);
}

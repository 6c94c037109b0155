/*
 * Load callback bound to one outer player instance and one audio item. onError keeps the message
 * only for NOT_FOUND and OFFLINE codes and ignores every other code, while onResult passes the
 * outer instance, the item and the result to the static handleLoadResult.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_aaa45a40e9$16 implements Callbacks.Listener {
    final Audioplayer_1595925959_aaa45a40e9 outer;
    final AudioItem item;

    Audioplayer_1595925959_aaa45a40e9$16(Audioplayer_1595925959_aaa45a40e9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code) {
        switch (code) {
            case AudioLoader.NOT_FOUND:
            case AudioLoader.OFFLINE:
                outer.lastErrorMessage = message;
                break;
        }
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1595925959_aaa45a40e9.handleLoadResult(this.outer, item, result);
    }
}

// Stand-in for the maker's ad library (changeworld.ads): the config request's callbacks.
package changeworld.ads.network;

public interface ConfigCallback {

    void onError(String error);

    void onSuccess();
}

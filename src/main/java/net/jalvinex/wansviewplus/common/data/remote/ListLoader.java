package net.jalvinex.wansviewplus.common.data.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the free link ids that MainService hands to the session manager. No server in the tree
 * serves such a list, so the loaded list is empty and the session manager keeps its own counter.
 */
public class ListLoader {

    public interface Callback {
        void onLoaded(List<Integer> list);
    }

    public void load(Callback callback) {
        callback.onLoaded(new ArrayList<>());
    }
}

/*
 * At construction, loads every directory named container-<number> that has a readable
 * container.json, and sorts the list by id. New containers are built on a single background thread
 * with the id after the highest one, saved, appended to the list, and handed to the callback on
 * the main thread. getContainers returns this same list, which the executor thread also appends
 * to.
 */
package com.caltania.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltania.core.Callback;
import com.caltania.core.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Keeps the containers under files/containers/container-&lt;id&gt;, ordered by id. */
public class ContainerManager {
    static final String CONFIG_FILE = "container.json";
    private final File containersDir;
    private final ArrayList<Container> containers = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ContainerManager(Context context) {
        containersDir = new File(context.getFilesDir(), "containers");
        File[] dirs = containersDir.listFiles();
        if (dirs == null) return;
        for (File dir : dirs) {
            String json = FileUtils.readString(new File(dir, CONFIG_FILE));
            // Directories without a readable config are skipped; an unparsable number or bad JSON
            // is skipped by the catch below.
            if (json == null || !dir.getName().startsWith("container-")) continue;
            try {
                // substring(10) drops the ten characters of "container-", so container-12 gives id
                // 12.
                int id = Integer.parseInt(dir.getName().substring(10));
                containers.add(new Container(id, dir, new JSONObject(json)));
            } catch (NumberFormatException | JSONException ignored) {}
        }
        // Sorting keeps the highest id last, and createContainer reads the last element to choose
        // the next id.
        containers.sort((a, b) -> Integer.compare(a.id, b.id));
    }

    public ArrayList<Container> getContainers() {
        return containers;
    }

    /** Creates and saves a container off the main thread; the callback gets it, or null, on the main thread. */
    public void createContainerAsync(JSONObject data, Callback<Container> callback) {
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Container container = createContainer(data);
            handler.post(() -> callback.call(container));
        });
    }

    private Container createContainer(JSONObject data) {
        // The new id is one past the last id, or 1 when the list is empty: with containers 1 and 4
        // the new one is 5, so a freed id is not reused.
        int id = containers.isEmpty() ? 1 : containers.get(containers.size() - 1).id + 1;
        try {
            // The data is copied through its text form, so later changes to the caller's object
            // don't reach the container.
            Container container = new Container(id, new File(containersDir, "container-" + id), new JSONObject(data.toString()));
            // A failed save returns null, and the container is not added to the list.
            if (!container.saveData()) return null;
            containers.add(container);
            return container;
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Holds the helpers the job tests share to run the engine from the start. directory makes a fresh
 * temporary folder. records writes the settings there, runs AtiIPDDiscovery.runDiscovery, and
 * reads the recorder's serialized Object[] records until the closing one. inState runs a piece of
 * work inside a new discovery state's thread and hands back its result or throws what it threw.
 */
package com.zaldavia.discovery.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

/** One discovery run through the start, as the job tests make it. */
public final class DiscoveryRun {

    private DiscoveryRun() {
    }

    /** A new directory for a run's settings, recorder file and reports. */
    public static File directory(String prefix) {
        // nanoTime in the name keeps two calls with the same prefix from sharing a folder.
        File dir = new File(System.getProperty("java.io.tmpdir"), prefix + "-" + System.nanoTime());
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the settings (with output.directory = dir) to dir/discovery.properties, runs the discovery and
     * returns the recorder's records up to the closing one.
     */
    public static List<Object[]> records(File dir, String settings) throws Exception {
        File file = new File(dir, "discovery.properties");
        try (FileWriter w = new FileWriter(file)) {
            // output.directory is appended after the caller's settings and points the run's output
            // into the same folder.
            w.write(settings + "\noutput.directory = " + dir.getAbsolutePath() + "\n");
        }
        List<Object[]> records = new ArrayList<Object[]>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(AtiIPDDiscovery.runDiscovery(file)))) {
            // A record whose first element is null closes the stream; without it readObject would
            // reach the end of the file and throw.
            for (Object[] record = (Object[]) in.readObject(); record[0] != null; record = (Object[]) in.readObject())
                records.add(record);
        }
        return records;
    }

    /** Runs the work in a thread of a new discovery state, as a discovery's threads run; returns its result or throws its failure. */
    @SuppressWarnings("unchecked")
    public static <T> T inState(String name, Callable<T> work) throws Throwable {
        // Holds either the work's value or the Throwable it raised.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(new AtiDiscoveryState(name), () -> {
            try {
                result.set(work.call());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        t.start();
        t.join();
        // A returned value that is itself a Throwable is thrown too, as the two cannot be told
        // apart.
        if (result.get() instanceof Throwable)
            throw (Throwable) result.get();
        return (T) result.get();
    }
}

/*
 * Walks the compiled main classes on disk, picks every class with a private static method from
 * String to char[], and initialises each one. All initialiser failures are gathered into a single
 * assertion message. Classes are first loaded without initialisation, so their methods can be
 * inspected before any static code runs. The walk runs inside DiscoveryRun.inState, so
 * initialisation happens in the setting a discovery gives it.
 */
package com.zaldavia;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/*
 * Loads, with initialisation, every compiled class that holds a private
 * static String-to-char[] helper (the hidden-string decoders), and fails
 * if any static initialiser throws.
 */
public class HiddenStringHelpersTest {

    @Test
    public void everyClassWithAHelperInitialises() throws Throwable {
        // vendor classes read their enumeration files under the discovery's lock, so
        // classes are initialised in a discovery's thread group, as a discovery loads them
        com.zaldavia.discovery.core.DiscoveryRun.inState("helpers", () -> {
            initialiseAll();
            return null;
        });
    }

    private void initialiseAll() throws Exception {
        // The code source of AtiSnmpConsts locates the main classes. It must be a directory, not a
        // jar, for the listFiles walk to work.
        File root = new File(com.zaldavia.discovery.core.AtiSnmpConsts.class
                .getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names = new ArrayList<>();
        collect(root, root, names);
        ClassLoader loader = getClass().getClassLoader();
        List<String> failed = new ArrayList<>();
        int checked = 0;
        for (String name : names) {
            // Passing false loads the class without running its static initialiser, so holdsHelper
            // can inspect it first.
            Class<?> c = Class.forName(name, false, loader);
            if (!holdsHelper(c))
                continue;
            ++checked;
            try {
                // Throwable is caught because initialiser failures arrive as errors, such as
                // ExceptionInInitializerError or NoClassDefFoundError, not as Exceptions.
                Class.forName(name, true, loader);
            }
            catch (Throwable t) {
                failed.add(name + ": " + t);
            }
        }
        // Without this check, a walk that found no such class would pass with nothing tested.
        assertTrue("no class with a helper was found", checked > 0);
        assertTrue(failed.size() + " of " + checked + " failed: " + failed, failed.isEmpty());
    }

    private static boolean holdsHelper(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            int mod = m.getModifiers();
            if (Modifier.isPrivate(mod) && Modifier.isStatic(mod)
                    && m.getReturnType() == char[].class
                    && m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == String.class)
                return true;
        }
        return false;
    }

    private static void collect(File root, File dir, List<String> names) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                collect(root, f, names);
            else if (f.getName().endsWith(".class")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                // The path relative to root, minus ".class", becomes the binary name;
                // com/zaldavia/A$B.class gives com.zaldavia.A$B, which Class.forName accepts for
                // nested classes.
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }
}

/*
 * Copies every entry of the input jar (args[0]) into the output jar (args[1]) in the same order,
 * rewriting only the .class entries. The anonymous Remapper maps each internal type name through
 * PREFIXES. ASM's ClassRemapper applies that mapping to every type reference while a ClassReader
 * feeds the class into a ClassWriter.
 */
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites a library jar built on the old Android support library so that it links with AndroidX:
 * java Remap.java in.jar out.jar (with ASM on the class path).
 */
public class Remap {
    /**
     * The first prefix that matches wins, so the specific entries must stay above the general
     * ones; for example, "android/support/v7/widget/RecyclerView$Adapter" hits the RecyclerView
     * entry and becomes "androidx/recyclerview/widget/RecyclerView$Adapter" before "v7/widget/"
     * can send it to appcompat.
     */
    static final String[][] PREFIXES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/", "androidx/core/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    // Only the matched prefix is replaced and the rest of the name is kept, so
                    // inner classes and longer names that share the prefix move along with it.
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flag 0 makes ASM keep the original frames and max stack sizes, which a pure
                    // rename leaves valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // The new entry carries only the name, so the input entry's time and other
                // metadata are not copied; non-class data is written byte for byte.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}

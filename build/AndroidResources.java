/*
 * Builds one aapt command line while it unpacks the libraries. Each archive in TARGET/aar is
 * extracted, and it may append a -S folder for the archive and its package name for
 * --extra-packages, so the sorted archive order becomes the order of the resource folders. Test
 * archives add classes only. Values XML is rewritten in memory before it is written to disk. The
 * aapt process shares this process's console, and a nonzero exit fails the step.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom (no compile step: java AndroidResources.java TARGET PKG...).
 * Unpacks the AARs that Maven copied to TARGET/aar and TARGET/test-aar: their classes go to
 * TARGET/classes and TARGET/test-aar-classes, their res/ to TARGET/aar-res with the two fixes
 * aapt v1 needs. Then aapt compiles src/main/res and those into TARGET/resources.ap_ and writes
 * R for the app, for each AAR with resources, and for the extra packages given.
 */
public class AndroidResources {
    /**
     * Passed with -I so that aapt can resolve android: resources and attributes.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures the manifest's package attribute: package="a.b.lib" gives a.b.lib.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        // Copied into an ArrayList because the list from List.of is immutable and library packages
        // are appended later.
        List<String> packages = new ArrayList<>(List.of(args).subList(1, args.length));
        // -m puts R in package folders under -J, and --auto-add-overlay lets later -S folders add
        // resources that earlier ones lack. aapt gives the first -S precedence, so the app's
        // src/main/res wins over every library folder.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK_RES, "-S", "src/main/res"));
        for (Path aar : list(target.resolve("aar"))) {
            // For example, foo-1.0.aar becomes foo-1.0, so each library's res/ stays in its own
            // folder.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = target.resolve("aar-res").resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                // Every library writes into the same classes folder, and a later archive's class
                // replaces an earlier one with the same name.
                unpackClasses(zip, target.resolve("classes"));
                boolean hasRes = false;
                for (ZipEntry entry : zip.stream().toList()) {
                    if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        Path out = res.resolve(entry.getName());
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(entry).readAllBytes();
                        // The prefix also matches qualified folders such as res/values-v21. Other
                        // resources are copied byte for byte.
                        if (entry.getName().startsWith("res/values")) {
                            bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, bytes);
                        hasRes = true;
                    }
                }
                // A -S folder is added only when at least one file was written, and it ends in res
                // because entry names keep their res/ prefix.
                if (hasRes) {
                    command.addAll(List.of("-S", res.resolve("res").toString()));
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // A non-empty R.txt marks a library that declares resources, so aapt also writes
                // an R for its package. A size of -1, meaning unknown, is skipped too.
                if (rTxt != null && rTxt.getSize() > 0) {
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                            StandardCharsets.UTF_8);
                    Matcher m = PACKAGE.matcher(manifest);
                    // A manifest without a package attribute adds nothing.
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        // Test libraries go to their own folder, so they stay out of the app's classes and get no
        // R.
        for (Path aar : list(target.resolve("test-aar"))) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, target.resolve("test-aar-classes"));
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // For example, packages [a.b, c.d] become "a.b:c.d". -J receives the R sources and -F the
        // packaged resources.
        command.addAll(List.of("-A", "src/main/assets", "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    /**
     * An absent folder gives an empty list. Sorting keeps the class overwrites and the -S order
     * the same from build to build.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Copies the entries of the AAR's classes.jar into the folder. */
    static void unpackClasses(ZipFile aar, Path into) throws IOException {
        // A resource-only library has no classes.jar and adds no classes.
        ZipEntry classes = aar.getEntry("classes.jar");
        if (classes == null) {
            return;
        }
        // Reads the nested jar as a stream, without writing it to disk first.
        try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(classes))) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                // Library manifests and signature files stay out of the classes folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = into.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // The copy reads only the current entry's bytes.
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 reads neither {@code <id name/>} in values nor a format on a redeclared android: attr. */
    static String fixValues(String xml) {
        // <id name="foo"/> becomes <item type="id" name="foo"/>. This needs name to be the only
        // attribute.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // When format comes first: <attr format="color" name="android:textColor" becomes <attr
        // name="android:textColor".
        xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        // When format comes after name it is dropped. Attributes outside android: keep their
        // format.
        return xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
    }
}

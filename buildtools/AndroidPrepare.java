// Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that
// maven-dependency-plugin copied under target/aars, puts their classes on the class paths
// and runs aapt once over the app's res and every AAR's res to write R classes.
// Args: <project dir> <build dir> <framework-res.apk>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrepare {
    /**
     * Arguments are positional: project folder, build folder and framework resource package; with
     * fewer than three, main throws before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), build = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        Set<String> mainAars = new HashSet<>();
        // "main" must run before "test", because the test pass skips any AAR whose relative path
        // mainAars already holds, so a library in both scopes lands only in classes.
        for (String scope : new String[]{"main", "test"}) {
            Path dir = build.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.walk(dir)) {
                // Sorting fixes the visiting order, so resDirs, packages and which jar wins an
                // overwrite stay the same from run to run.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                String key = dir.relativize(aar).toString();
                if (scope.equals("test") && mainAars.contains(key)) continue;
                if (scope.equals("main")) mainAars.add(key);
                // For example aars/main/com/x/lib-1.0.aar unpacks to aar-unpacked/com/x/lib-1.0.
                Path out = build.resolve("aar-unpacked").resolve(key.replace(".aar", ""));
                unzip(aar, out);
                Path target = scope.equals("main") ? classes : testClasses;
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // A later jar overwrites same-named class files copied from an earlier one.
                for (Path jar : jars) unzipClasses(jar, target);
                if (scope.equals("main")) {
                    Path res = out.resolve("res");
                    // Only main AARs with a non-empty res folder add an -S folder and a package;
                    // test AARs add classes only.
                    if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                        resDirs.add(res.toString());
                        // If AndroidManifest.xml is missing here, readAllBytes throws and the
                        // build step fails.
                        String manifest = new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
        }
        Path gen = build.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        // -m with -J writes R.java under package folders, -F writes the compiled resources, and
        // --auto-add-overlay accepts resources that exist only in later -S folders.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString(),
                "-A", project.resolve("src/main/assets").toString(),
                "-S", project.resolve("src/main/res").toString()));
        // Removes -A and its path together when there is no assets folder; both indexOf calls run
        // before clear, so they find the same pair.
        if (!Files.isDirectory(project.resolve("src/main/assets"))) cmd.subList(cmd.indexOf("-A"), cmd.indexOf("-A") + 2).clear();
        // aapt gives the leftmost -S folder precedence, so the app's own res overrides AAR
        // resources of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // A nonzero aapt exit stops the build, with the full command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
        // Placed in test-classes so tests find it on the class path; it points at the app manifest
        // and at the resources.ap_ that aapt just wrote.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + build.resolve("resources.ap_"),
                "android_custom_package=com.example.online"));
    }

    /**
     * Extracts every entry under out, skipping any entry whose normalized path leaves out and
     * overwriting files that already exist.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = out.resolve(e.getName()).normalize();
                if (!f.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Works like unzip but drops directories and META-INF entries, so jar manifests and signatures
     * never reach the class folders.
     */
    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path f = out.resolve(e.getName()).normalize();
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

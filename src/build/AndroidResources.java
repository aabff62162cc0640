// Build step (run by exec-maven-plugin): Maven can't unpack .aar files, so this unzips each aar in
// target/aars, puts its classes into target/classes, and runs Debian's aapt once to make R and the
// resource apk that Robolectric reads through com/android/tools/test_config.properties.
// Arguments: the project folder, then the framework-res.apk to build against.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target"), classes = target.resolve("classes");
        // -m with -J writes R.java under generated-sources/r, and -F writes the resource apk.
        // lStarApk runs its own aapt first, since its apk is one of the -I includes. The app's res
        // is the first -S, so on a clash it wins over the aars' res folders added below.
        // --auto-add-overlay lets those folders add resources the app lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base + "/src/main/AndroidManifest.xml", "-I", args[1], "-I", lStarApk(target).toString(),
                "-J", target + "/generated-sources/r", "-F", target + "/resources.ap_",
                "-A", base + "/src/main/assets", "-S", base + "/src/main/res"));
        List<String> packages = new ArrayList<>();
        Files.createDirectories(target.resolve("generated-sources/r"));
        // Needs target/aars to exist, because listFiles gives null for a missing folder.
        File[] aars = target.resolve("aars").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // Sorting fixes the order of the -S folders and of the extra packages. It also means a
        // class found in two aars comes from the alphabetically last one, since unzip overwrites.
        Arrays.sort(aars);
        for (File aar : aars) {
            Path dir = target.resolve("aars").resolve(aar.getName().replace(".aar", ""));
            unzip(new FileInputStream(aar), dir);
            for (File jar : jars(dir)) unzip(new FileInputStream(jar), classes);
            if (Files.isDirectory(dir.resolve("res"))) {
                rewriteIds(dir.resolve("res"));
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only an aar with a non-empty R.txt gets an R class of its own. Its package goes to
            // --extra-packages, joined by colons, as in a.b:c.d.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // Takes the first package attribute in the aar's manifest; an aar without one is
                // left out.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        run(command);
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target + "/resources.ap_\n"
                + "android_merged_manifest=" + base + "/src/main/AndroidManifest.xml\n"
                + "android_merged_assets=" + base + "/src/main/assets\n"
                + "android_custom_package=com.solvivex.keralabussimulatormodbussid\n");
    }

    // The framework-res of API 29 lacks android:attr/lStar (API 31), which androidx.core's res uses.
    static Path lStarApk(Path target) throws Exception {
        Path dir = target.resolve("lstar");
        // A minimal package named android that declares lStar with a fixed public id. -x makes
        // aapt give it non-application ids, so the main run can resolve android:attr/lStar through
        // it.
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources>\n"
                + "<attr name=\"lStar\" format=\"float\"/>\n"
                + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path apk = target.resolve("lstar.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res", "-F", apk.toString()));
        return apk;
    }

    // aapt 1 rejects aapt2's <id name="x"/> in values.
    static void rewriteIds(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            // The cast turns the stream into an Iterable, so the loop body may throw IOException,
            // which a forEach lambda could not.
            for (Path xml : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(xml);
                // For example <id name="a"/> becomes <item type="id" name="a"/>. Only the
                // self-closing form with name as its sole attribute matches, and a file is written
                // back only when it changed.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(xml, fixed);
            }
        }
    }

    static List<File> jars(Path dir) {
        // classes.jar is always tried. removeIf drops it, or any other path, when it is not there,
        // and listFiles gives null when libs is absent.
        List<File> jars = new ArrayList<>(List.of(dir.resolve("classes.jar").toFile()));
        File[] libs = dir.resolve("libs").toFile().listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) jars.addAll(Arrays.asList(libs));
        jars.removeIf(jar -> !jar.exists());
        return jars;
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(entry.getName());
                if (entry.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads just the current entry, up to its end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> command) throws Exception {
        // inheritIO shows aapt's output in the build log. A non-zero exit becomes an IOException
        // naming the command, so the build stops.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}

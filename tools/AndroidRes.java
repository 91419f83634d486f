import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Android resource step of the Maven build (run with `java tools/AndroidRes.java`, no dependencies).
 *
 *  1. unpacks the AARs that maven-dependency-plugin copied to target/aars (main) and target/test-aars (test):
 *     classes.jar + libs/*.jar go into target/classes resp. target/test-classes; res/, R.txt, manifest into target/aar/NAME
 *  2. rewrites the few library resource constructs that Debian's aapt v1 (Android 10) rejects
 *  3. runs aapt v1: app res first, then every AAR's res as overlays, linked against framework-res.apk (API 29);
 *     R.java for every library package (--extra-packages) lands in target/generated-r, is compiled into target/classes;
 *     the app package's generated R.java is NOT compiled: the checked-in one is used, and checked against it here
 *  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
 *
 * args: <aapt> <android.jar-like framework-res.apk>
 */
public class AndroidRes {
  static final Path T = Paths.get("target");
  static final String APP_R = "src/main/java/com/velmeza/tradelinkea/R.java";

  public static void main(String[] a) throws Exception {
    String aapt = a.length > 0 ? a[0] : "aapt";
    String frameworkRes = a.length > 1 ? a[1] : "/usr/share/android-framework-res/framework-res.apk";
    long t0 = System.currentTimeMillis();

    // up to date? (inputs: the AARs by name and size, this tool, the manifest, R.java, src/main/res, src/main/assets)
    String stamp = inputsStamp(aapt, frameworkRes);
    Path stampFile = T.resolve("android-res.stamp");
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
        && Files.exists(T.resolve("resources.ap_")) && Files.exists(T.resolve("classes/androidx/core/R.class"))
        && Files.exists(T.resolve("test-classes/com/android/tools/test_config.properties"))) {
      System.out.println("AndroidRes: up to date");
      return;
    }
    Files.deleteIfExists(stampFile);

    List<Path> libs = unpack(T.resolve("aars"), T.resolve("aar"), T.resolve("classes"), true);
    unpack(T.resolve("test-aars"), T.resolve("test-aar"), T.resolve("test-classes"), false);

    // --- make library resources acceptable to aapt v1 ---
    Set<String> fwAttrs = frameworkAttrs(aapt, frameworkRes);
    Map<String, String> macros = new HashMap<>();
    List<Path> resDirs = new ArrayList<>();
    for (Path lib : libs) {
      Path res = lib.resolve("res");
      if (!Files.isDirectory(res)) continue;
      resDirs.add(res);
      // qualifier dirs for API 30+ use framework resources that API 29's framework-res lacks (android:lStar,
      // @android:color/system_*): drop them; Robolectric then falls back to the lower-API variants
      try (Stream<Path> s = Files.list(res)) {
        for (Path d : s.collect(Collectors.toList())) {
          Matcher m = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
          if (m.find() && Integer.parseInt(m.group(1)) > 29) deleteTree(d);
        }
      }
      for (Path f : xmlFiles(res)) {
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
        while (m.find()) macros.put(m.group(1), m.group(2));
      }
    }
    Set<String> newAttrs = new TreeSet<>();
    for (Path res : resDirs) {
      for (Path f : xmlFiles(res)) {
        String s = read(f), o = s;
        String dir = f.getParent().getFileName().toString();
        // <macro> (aapt2 4.2+): expand @macro/x textually and drop the definitions
        s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>\\s*", "");
        for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
          s = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s)
              .replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
        }
        if (dir.startsWith("values")) {
          s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");       // <id/> shorthand
          s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\""); // format on android: attr
          s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
          s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%p?)</dimen>",                       // fraction dimens
              "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
          // android: attrs newer than API 29 inside <declare-styleable>: a local attr keeps the R.styleable field name
          s = Pattern.compile("<attr name=\"android:([A-Za-z_]+)\"\\s*/>").matcher(s).replaceAll(r -> {
            if (fwAttrs.contains(r.group(1))) return Matcher.quoteReplacement(r.group());
            newAttrs.add(r.group(1));
            return "<attr name=\"android_" + r.group(1) + "\"/>";
          });
        }
        if (dir.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/"); // forward references to ids
        if (!s.equals(o)) Files.writeString(f, s);
      }
    }
    Path extraRes = T.resolve("aapt-extra/res");
    Files.createDirectories(extraRes.resolve("values"));
    Files.writeString(extraRes.resolve("values/compat_attrs.xml"), "<resources>\n" + newAttrs.stream()
        .map(n -> "  <attr name=\"android_" + n + "\" format=\"float|integer|boolean|color|dimension|fraction|reference|string\"/>\n")
        .collect(Collectors.joining()) + "</resources>\n");

    // --- library packages that get an R class: those whose AAR has resources (non-empty R.txt) ---
    Set<String> pkgs = new TreeSet<>();
    for (Path lib : libs) {
      Path rtxt = lib.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(lib.resolve("AndroidManifest.xml")));
        if (m.find()) pkgs.add(m.group(1));
      }
    }

    // --- aapt v1 ---
    Path genR = T.resolve("generated-r");
    deleteTree(genR);
    Files.createDirectories(genR);
    // foregroundServiceType="specialUse" (API 34) and dataExtractionRules (API 31) are unknown to API 29's
    // framework-res: aapt gets the manifest without them; Robolectric reads src/main/AndroidManifest.xml itself
    Path aaptManifest = T.resolve("aapt-extra/AndroidManifest.xml");
    Files.writeString(aaptManifest, read(Paths.get("src/main/AndroidManifest.xml"))
        .replaceAll("\\s+android:(foregroundServiceType=\"specialUse\"|dataExtractionRules=\"[^\"]*\")", ""));
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", aaptManifest.toString(), "-I", frameworkRes, "-S", "src/main/res"));
    if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    cmd.addAll(List.of("-S", extraRes.toString(), "--extra-packages", String.join(":", pkgs),
        "-J", genR.toString(), "-F", T.resolve("resources.ap_").toString()));
    Files.writeString(T.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed; command in target/aapt-command.txt");

    // --- the checked-in app R.java must carry the ids aapt gave (they are pinned by res/values/public.xml) ---
    Path appR = genR.resolve("com/velmeza/tradelinkea/R.java");
    Map<String, Integer> want = rFields(read(Paths.get(APP_R))), got = rFields(read(appR));
    List<String> bad = new ArrayList<>();
    want.forEach((k, v) -> {
      if (!v.equals(got.get(k))) bad.add(k + " R.java=0x" + Integer.toHexString(v)
        + " aapt=" + (got.get(k) == null ? "missing" : "0x" + Integer.toHexString(got.get(k))));
    });
    Files.move(appR, T.resolve("aapt-app-R.java"), StandardCopyOption.REPLACE_EXISTING);
    if (!bad.isEmpty()) throw new IllegalStateException(
        "ids in " + APP_R + " differ from the compiled resources (pin them in res/values/public.xml):\n  " + String.join("\n  ", bad));

    // --- compile the library R classes into target/classes ---
    List<String> sources;
    try (Stream<Path> s = Files.walk(genR)) {
      sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
    }
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    List<String> jargs = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "-d", T.resolve("classes").toString()));
    jargs.addAll(sources);
    if (javac.run(null, null, null, jargs.toArray(new String[0])) != 0) throw new IllegalStateException("javac R failed");

    // --- Robolectric build-system properties (binary resources) ---
    Path props = T.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props,
        "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
      + "android_resource_apk=" + T.resolve("resources.ap_").toAbsolutePath() + "\n"
      + "android_custom_package=com.velmeza.tradelinkea\n");
    Files.writeString(stampFile, stamp);
    System.out.printf("AndroidRes: %d AARs, %d library R packages, %d ms%n", libs.size(), pkgs.size(),
        System.currentTimeMillis() - t0);
  }

  /** Unzips every AAR in from/ into to/NAME (res, manifest, R.txt) and its classes.jar and libs/*.jar into classes/. */
  static List<Path> unpack(Path from, Path to, Path classes, boolean keepRes) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(from)) return out;
    deleteTree(to);
    List<Path> aars;
    try (Stream<Path> s = Files.list(from)) {
      aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    Files.createDirectories(classes);
    for (Path aar : aars) {
      Path dir = to.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      out.add(dir);
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
              for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                if (c.isDirectory() || (c.getName().startsWith("META-INF/") && !c.getName().endsWith(".kotlin_module"))) continue;
                Path f = classes.resolve(c.getName()).normalize();
                if (!f.startsWith(classes)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          } else if (keepRes && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
            Path f = dir.resolve(n).normalize();
            if (!f.startsWith(dir)) continue;
            Files.createDirectories(f.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
      }
    }
    return out;
  }

  static String inputsStamp(String... extra) throws IOException {
    StringBuilder sb = new StringBuilder(String.join(" ", extra)).append('\n');
    for (String d : List.of("target/aars", "target/test-aars")) {
      if (!Files.isDirectory(Paths.get(d))) continue;
      try (Stream<Path> s = Files.list(Paths.get(d))) {
        for (Path f : s.sorted().collect(Collectors.toList())) sb.append(f).append(' ').append(Files.size(f)).append('\n');
      }
    }
    for (String d : List.of("tools/AndroidRes.java", "src/main/AndroidManifest.xml", APP_R, "src/main/res", "src/main/assets")) {
      if (!Files.exists(Paths.get(d))) continue;
      try (Stream<Path> s = Files.walk(Paths.get(d))) {
        for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
          sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
        }
      }
    }
    return sb.toString();
  }

  static Set<String> frameworkAttrs(String aapt, String fw) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", fw).redirectErrorStream(true).start();
    String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    Set<String> attrs = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)").matcher(dump);
    while (m.find()) attrs.add(m.group(1));
    if (attrs.size() < 1000) throw new IllegalStateException("could not list attrs of " + fw);
    return attrs;
  }

  static Map<String, Integer> rFields(String src) {
    Map<String, Integer> out = new TreeMap<>();
    Matcher cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(src);
    while (cls.find()) {
      Matcher f = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(cls.group(2));
      while (f.find()) out.put(cls.group(1) + "." + f.group(1), Integer.decode(f.group(2)));
    }
    return out;
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
  }

  static String read(Path f) throws IOException { return Files.readString(f, StandardCharsets.UTF_8); }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}

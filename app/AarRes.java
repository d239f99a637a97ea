import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Copies an AAR's res/ folder into the forms that Debian's aapt (aapt1) reads: aapt2's short
 * forms are written out (<id name=> as <item type="id">, <macro> inlined where it is used) and
 * a percentage dimen is written as a fraction item, the format of a framework attribute redeclared in a styleable is dropped, an id that a layout
 * names before it declares it is declared there, android:lStar (API 31) is dropped, and the folders for API 30 and up, whose
 * framework resources that aapt's framework lacks, are left out.
 * The old support libraries' resources clash with AndroidX's and are left out.
 * Usage: java AarRes.java UNPACKED_AARS OUT_DIR (writes OUT_DIR/NAME/res for each AAR's res/)
 */
public class AarRes {
    private static final Pattern ID = Pattern.compile("<id name=\"([^\"]*)\"\\s*/>");
    private static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]*)\">([^<]*)</macro>");
    private static final Pattern ANDROID_ATTR = Pattern.compile("<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"");
    private static final Pattern PERCENT = Pattern.compile("<dimen name=\"([^\"]*)\">([0-9.]+%)</dimen>");
    private static final Pattern LSTAR = Pattern.compile("<attr name=\"android:lStar\"\\s*/>|android:lStar=\"[^\"]*\"");
    private static final Pattern NEW_API = Pattern.compile(".*-v(3\\d|[4-9]\\d)$");
    private static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_]+)");

    public static void main(String[] args) throws IOException {
        try (Stream<Path> aars = Files.list(Path.of(args[0]))) {
            for (Path aar : (Iterable<Path>) aars.sorted()::iterator) {
                String name = aar.getFileName().toString();
                if (name.equals("appcompat-v7") || name.equals("animated-vector-drawable") || name.startsWith("support-")) continue;
                if (Files.isDirectory(aar.resolve("res"))) copy(aar.resolve("res"), Path.of(args[1], name, "res"));
            }
        }
    }

    private static void copy(Path in, Path out) throws IOException {
        Files.createDirectories(out);
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(in)) {
            walk.filter(Files::isRegularFile)
                    .filter(f -> !NEW_API.matcher(f.getParent().getFileName().toString()).matches())
                    .forEach(files::add);
        }
        Map<String, String> macros = new HashMap<>();
        Map<Path, String> texts = new HashMap<>();
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            String text = Files.readString(f);
            if (f.getParent().getFileName().toString().startsWith("values")) {
                text = ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                text = ANDROID_ATTR.matcher(text).replaceAll("<attr name=\"$1\"");
                text = PERCENT.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                Matcher m = MACRO.matcher(text);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                text = MACRO.matcher(text).replaceAll("");
            } else if (f.getParent().getFileName().toString().startsWith("layout")) {
                text = text.replace("\"@id/", "\"@+id/");
            }
            text = LSTAR.matcher(text).replaceAll("");
            texts.put(f, text);
        }
        for (Path f : files) {
            Path target = out.resolve(in.relativize(f).toString());
            Files.createDirectories(target.getParent());
            String text = texts.get(f);
            if (text == null) {
                Files.copy(f, target);
                continue;
            }
            Matcher m = MACRO_USE.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            Files.writeString(target, sb);
        }
    }
}

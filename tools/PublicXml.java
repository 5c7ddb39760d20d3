import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the public.xml that pins every resource shipped in res/ to the id that
 * the hand-kept R classes give it, so that aapt builds the table R describes,
 * and ids.xml that declares every R.id.
 * Usage: java tools/PublicXml.java OUT_VALUES_DIR RES_DIR R_JAVA...
 */
public class PublicXml {

	public static void main(String[] args) throws IOException {
		Map<String, Integer> ids = new TreeMap<>();
		for (int i = 2; i < args.length; i++) {
			readR(Paths.get(args[i]), ids);
		}
		Map<String, String> shipped = new TreeMap<>();
		// 每个 R.id 都声明出来, 布局里的 @id/xxx 才能拿到 R 给的值
		StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String key : ids.keySet()) {
			if (key.startsWith("id/")) {
				shipped.put(key, key.substring(3));
				idsXml.append("  <item type=\"id\" name=\"").append(key.substring(3)).append("\"/>\n");
			}
		}
		idsXml.append("</resources>\n");
		Path res = Paths.get(args[1]);
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				String type = dir.getFileName().toString().split("-")[0];
				try (Stream<Path> files = Files.list(dir)) {
					for (Path f : (Iterable<Path>) files::iterator) {
						String file = f.getFileName().toString();
						if (type.equals("values")) {
							readValues(new String(Files.readAllBytes(f), StandardCharsets.UTF_8), shipped);
						} else {
							String name = file.replaceAll("(\\.9)?\\.[^.]+$", "");
							shipped.put(type + "/" + name, name);
						}
					}
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : shipped.entrySet()) {
			String type = e.getKey().substring(0, e.getKey().indexOf('/'));
			Integer id = ids.get(type + "/" + e.getValue().replace('.', '_'));
			if (id == null) {
				System.err.println("PublicXml: no id in R for " + e.getKey());
				continue;
			}
			out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, e.getValue(), id));
		}
		out.append("</resources>\n");
		Path values = Paths.get(args[0]);
		Files.createDirectories(values);
		Files.write(values.resolve("public.xml"), out.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(values.resolve("ids.xml"), idsXml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void readR(Path file, Map<String, Integer> ids) throws IOException {
		String type = null;
		Pattern cls = Pattern.compile("static final class (\\w+)");
		Pattern member = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			Matcher c = cls.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher m = member.matcher(line);
			if (type != null && !type.equals("styleable") && m.find()) {
				ids.put(type + "/" + m.group(1), Integer.decode(m.group(2)));
			}
		}
	}

	private static void readValues(String xml, Map<String, String> shipped) {
		Matcher m = Pattern.compile("<(\\w+(?:-array)?)\\s+[^>]*?name=\"([^\"]+)\"[^>]*>").matcher(xml);
		while (m.find()) {
			String tag = m.group(1);
			String type;
			if (tag.equals("item")) {
				Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(m.group());
				if (!t.find()) {
					continue;
				}
				type = t.group(1);
			} else if (tag.endsWith("-array")) {
				type = "array";
			} else if (tag.equals("declare-styleable") || tag.equals("public") || tag.equals("enum") || tag.equals("flag")) {
				continue;
			} else {
				type = tag;
			}
			if (!m.group(2).startsWith("android:")) {
				shipped.put(type + "/" + m.group(2), m.group(2));
			}
		}
	}
}

/*
 * Scans every .java file under src/main/java for Messages lookups whose key is a string literal,
 * and collects those keys in a sorted set. The English and German bundles must each hold exactly
 * that set. A key reached only through a variable or constant is not seen by the pattern, so if
 * such a key sits in a bundle the comparison fails.
 */
package ds.errmsg;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Both bundles hold every key that the code reads, and no other.
 */
public class MessageBundleTest {
    /**
     * Group 2 is the first argument when it is a double-quoted literal with no inner quote. For
     * example, Messages.formatOne(  "A.b", x) yields A.b. Whitespace, newlines included, may
     * follow the opening bracket.
     */
    private static final Pattern CALL =
            Pattern.compile("Messages\\.(getString|formatOne|formatThree|formatArray)\\(\\s*\"([^\"]+)\"");

    /**
     * Reads a bundle from the test class path into a TreeSet so the assertions compare plain
     * sorted sets. A missing resource makes getResourceAsStream return null, so load ends the test
     * with a NullPointerException instead of returning an empty set.
     */
    private static Set<String> keysOf(String resource) throws Exception {
        Properties properties = new Properties();
        InputStream in = MessageBundleTest.class.getResourceAsStream(resource);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return new TreeSet<String>(properties.stringPropertyNames());
    }

    @Test
    public void bothBundlesHoldExactlyTheKeysTheCodeReads() throws Exception {
        Set<String> used = new TreeSet<String>();
        List<Path> sources;
        // The path is relative, so the test must run with the project root as its working
        // directory. try-with-resources closes the directory walk.
        try (Stream<Path> files = Files.walk(Paths.get("src", "main", "java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = CALL.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
            // A key used in several places is counted once, because the set drops duplicates.
            while (m.find()) {
                used.add(m.group(2));
            }
        }

        // The count is fixed, so adding or removing a literal key in the code means changing this
        // number as well as both bundles.
        assertEquals(44, used.size());
        assertEquals(used, keysOf("/ds/errmsg/PrerequisiteMsg.properties"));
        assertEquals(used, keysOf("/ds/errmsg/PrerequisiteMsg_de.properties"));
    }
}

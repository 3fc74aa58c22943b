package ds.prerequisite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Starts a class of this project in its own JVM, the way a user starts the program, and collects
 * its exit code and output.
 */
public final class ChildJvm {
    /** The compiled main and test classes, as absolute paths. */
    public static final String CLASSES = new File("target/classes").getAbsolutePath()
            + File.pathSeparator + new File("target/test-classes").getAbsolutePath();

    public int exitCode;
    public String output;

    /**
     * Runs mainClass with args in dir; pathPrefix, when not null, is put before PATH.
     */
    public static ChildJvm run(File dir, String classPath, String pathPrefix, String mainClass, String... args)
            throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = classPath;
        command[3] = mainClass;
        System.arraycopy(args, 0, command, 4, args.length);
        File log = File.createTempFile("child", ".log");
        log.deleteOnExit();
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir)
                .redirectErrorStream(true).redirectOutput(log);
        if (pathPrefix != null) {
            builder.environment().put("PATH", pathPrefix + File.pathSeparator + System.getenv("PATH"));
        }
        Process process = builder.start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("still running after 60 s: " + String.join(" ", args));
        }
        ChildJvm result = new ChildJvm();
        result.exitCode = process.exitValue();
        result.output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        return result;
    }

    /** Runs the program itself from the project root with the shipped settings. */
    public static ChildJvm runProgram(String... args) throws IOException, InterruptedException {
        return run(new File("."), CLASSES, null, "ds.prerequisite.DSPrerequisite", args);
    }

    /** Writes text to dir/name and returns the file. */
    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}

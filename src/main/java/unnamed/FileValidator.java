package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Loads and saves properties files and tells whether a file is a readable image.
 */
public final class FileValidator {

    private static final Logger logger = Logger.getLogger(FileValidator.class.toString());

    private FileValidator() {
    }

    /**
     * Loads a properties file; a missing file gives empty properties.
     */
    public static Properties loadProperties(String file) {
        Properties properties = new Properties();
        // A missing file is not an error. A read failure is logged and may leave the entries read
        // before it.
        if (new File(file).exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Failed to load properties " + file, e);
            }
        }
        return properties;
    }

    /**
     * Loads a properties resource from the class path; a missing resource gives empty properties.
     */
    public static Properties loadResourceProperties(String resource) {
        Properties properties = new Properties();
        // A relative name resolves against this class's package, and a leading slash means the
        // class path root.
        try (InputStream in = FileValidator.class.getResourceAsStream(resource)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Failed to load properties " + resource, e);
        }
        return properties;
    }

    public static void saveProperties(Properties properties, String file) {
        // The file is overwritten. A failure is only logged, so the caller cannot tell the save
        // failed.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to save properties " + file, e);
        }
    }

    /**
     * Is the file an image that can be read?
     */
    public static boolean isValid(File file) {
        try {
            // ImageIO.read returns null when no installed reader accepts the format.
            return ImageIO.read(file) != null;
        } catch (IOException e) {
            // Missing or unreadable files count as not valid.
            return false;
        }
    }
}

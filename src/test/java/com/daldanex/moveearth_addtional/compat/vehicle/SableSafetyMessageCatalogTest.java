/*
 * Checks the safety message catalog: each message has a translation key and a template chosen by
 * language code, and SableSafetyMessages fills the template's arguments into a text component. The
 * second test defines the catalog class again against partial language files to show that its
 * static initialization rejects a file that lacks a key.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SableSafetyMessageCatalogTest {
    @Test
    void templatesFollowTheLanguageAndFillTheArguments() {
        SableSafetyMessageCatalog.Message message = SableSafetyMessageCatalog.Message.SPLIT_DEFERRED;
        assertEquals("message.moveearth_addtional.body_density.split_deferred", message.key());
        // Any ja_* code reads Japanese; anything else, or none, reads English.
        assertTrue(SableSafetyMessageCatalog.template(message, "JA_JP").contains("分離"));
        assertTrue(SableSafetyMessageCatalog.template(message, null).startsWith("Split deferred"));
        // The server sends the key with the template as fallback, arguments in place.
        assertTrue(SableSafetyMessages.localized(message, "en_us", 16, 9, 8).getString()
                .contains("9 physics bodies within 16 blocks (limit 8)"));
        // No recipient: the Japanese template.
        assertTrue(SableSafetyMessages.component(message, null, 16, 9, 8).getString().contains("上限8"));
    }

    @Test
    void aLanguageFileMissingAKeyIsRefusedAtClassLoad(@TempDir Path assets) throws Exception {
        Path lang = Files.createDirectories(assets.resolve("assets/moveearth_addtional/lang"));
        // The Japanese file holds a single key and the English file none, so the catalog finds a
        // key missing whichever file it checks first.
        Files.writeString(lang.resolve("ja_jp.json"), "{\"message.moveearth_addtional.sable_void_rescued\": \"x\"}");
        Files.writeString(lang.resolve("en_us.json"), "{}");
        // The catalog class is defined anew in a loader that finds these partial files first.
        ClassLoader parent = SableSafetyMessageCatalog.class.getClassLoader();
        String name = SableSafetyMessageCatalog.class.getName();
        ClassLoader isolated = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // Classes outside the catalog's name prefix go to the parent as usual; the catalog
                // and its nested classes are defined here from the parent's class bytes, so their
                // static initializers run again under this loader.
                if (!className.startsWith(name)) return super.loadClass(className, resolve);
                try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(className, bytes, 0, bytes.length);
                } catch (IOException error) {
                    throw new ClassNotFoundException(className, error);
                }
            }

            @Override
            public URL getResource(String path) {
                // Resources are looked up in the temporary directory first and fall back to the
                // parent, so the partial files hide the real ones.
                Path file = assets.resolve(path);
                try {
                    return Files.exists(file) ? file.toUri().toURL() : super.getResource(path);
                } catch (IOException error) {
                    throw new IllegalStateException(error);
                }
            }
        };
        // Class.forName with initialize set to true runs the static initializer; the
        // IllegalStateException it throws arrives wrapped in ExceptionInInitializerError, so the
        // test checks the cause.
        Throwable error = assertThrows(ExceptionInInitializerError.class,
                () -> Class.forName(name, true, isolated)).getCause();
        assertInstanceOf(IllegalStateException.class, error);
        assertTrue(error.getMessage().startsWith("Missing safety message: "));
    }
}

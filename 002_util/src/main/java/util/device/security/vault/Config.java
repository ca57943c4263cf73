/*
 * Abstract configuration whose builder is a Settings2.Builder. A caller passes the key bytes,
 * chains withValue and withType, and finishes with toConfig.
 */
package util.device.security.vault;

import util.codec6.Settings2;

/**
 * Configuration of a secure storage: key bytes, a {@link KeyStoreSource} and named values.
 */
public abstract class Config {

    /**
     * @param bytes the key bytes of the storage
     * @return a builder for a configuration holding these bytes
     */
    public static ConfigBuilder builder(final byte[] bytes) {
        return new Settings2.Builder(bytes);
    }

    public interface ConfigBuilder {
        Config toConfig();

        ConfigBuilder withValue(String key, Object value);

        ConfigBuilder withType(KeyStoreSource type);
    }
}

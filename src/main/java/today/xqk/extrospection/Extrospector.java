package today.xqk.extrospection;

/**
 * Holds the compression options that an operation applies to its archive.
 */
public interface Extrospector {
    void setDoInlinedPumpDirectives(boolean doInlinedPumpDirectives);

    void setEnableSPJ(boolean enableSPJ);

    void setEnableBilatSerialization(boolean enableBilatSerialization);

    void setBilatSerializationAggressionFactor(int bilatSerializationAggressionFactor);
}

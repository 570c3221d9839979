/*
 * Stores the listener and look interval given at construction, and each option passed to its
 * setters, in protected fields for subclasses and same-package code to read. Every setter only
 * assigns its value and checks nothing.
 */
package today.xqk.extrospection;

import java.util.Map;

import today.xqk.ProgressListener;

/**
 * Extrospector of one archive operation; it keeps the options it is given.
 */
public class ArchiveExtrospector implements Extrospector {
    protected ProgressListener progressListener;
    protected int lookMillisInterval;
    /**
     * Holds the caller's map itself rather than a copy, so later changes to that map show through
     * here; it is null until setCompressionOptions is called.
     */
    protected Map<String, Boolean> compressionOptions;
    protected boolean doInlinedPumpDirectives;
    protected boolean enableSPJ;
    protected boolean enableBilatSerialization;
    protected int bilatSerializationAggressionFactor;

    /**
     * Only the listener and interval are set here; the option fields keep their defaults of null,
     * false and 0 until their setters run.
     */
    public ArchiveExtrospector(ProgressListener progressListener, int lookMillisInterval) {
        this.progressListener = progressListener;
        this.lookMillisInterval = lookMillisInterval;
    }

    /**
     * Extrospector does not declare this setter, so callers need the ArchiveExtrospector type to
     * reach it.
     */
    public void setCompressionOptions(Map<String, Boolean> compressionOptions) {
        this.compressionOptions = compressionOptions;
    }

    @Override
    public void setDoInlinedPumpDirectives(boolean doInlinedPumpDirectives) {
        this.doInlinedPumpDirectives = doInlinedPumpDirectives;
    }

    @Override
    public void setEnableSPJ(boolean enableSPJ) {
        this.enableSPJ = enableSPJ;
    }

    @Override
    public void setEnableBilatSerialization(boolean enableBilatSerialization) {
        this.enableBilatSerialization = enableBilatSerialization;
    }

    @Override
    public void setBilatSerializationAggressionFactor(int bilatSerializationAggressionFactor) {
        this.bilatSerializationAggressionFactor = bilatSerializationAggressionFactor;
    }
}

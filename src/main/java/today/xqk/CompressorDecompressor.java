/*
 * Copies an input file to an output file one byte at a time, reporting progress to a
 * ProgressListener, with a generated byte block (the enfolder) framing the copy. On compress, the
 * enfolder is pumped and its "00000000" placeholder is replaced by three option flags plus five
 * zeros. That block is then written ahead of the input bytes. On decompress, the flags are read
 * from the first 28 input bytes, the stream is rewound, and enfLen bytes are skipped before
 * copying. After the copy, doOperation derives a size ratio and throughput, formats sizes with
 * formatBytes, and prints messages chosen by the flags. The static opsCount gives each call its
 * own pumper-dumper index.
 */
package today.xqk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Map;

import today.xqk.extrospection.ArchiveExtrospector;
import today.xqk.extrospection.Extrospector;
import today.xqk.pumpdump.PumperDumper;
import today.xqk.pumpdump.PumperDumperFactory;
import today.xqk.shell.HardshellOverlayInterjector;
import today.xqk.shell.InvulnerabilityMatrix;
import today.xqk.shell.typeproviders.LivermoreTypeProvider;

/**
 * Performs a compression or decompression operation,
 * reporting progress and messages to a listener.
 *
 */
public class CompressorDecompressor {

    /**
     * On-board algorithm bytes embedded in the enfolder.
     */
    private static final byte[] OBA_BYTES = "Gpa2UgdGhhdCBtYXR0ZXJlZCwgd2FzIGFsbCBhbnlvbmUgY291bGQgdGhpbmsgaW4gdGhvc2UgZGF5cyBvZiBjbGFtbXkgU3BhbSBhbmQgU3ByaXRlLikgIk5vbmUgb2YgdGhhdCdzIGF2YWlsYWJsZSwgbm90IHNpbmNlIHRoZSB3cmVjay4gTWFuLCB5b3Uga25vdyB0aGF0IC0tIHNob3VsZCBrbm93IHRoYXQgYmV0dGVyIHRoYW4gYW55b25lJ3MgY291c2luLiBEb2VzIHRoZSB3b3JkIHBsZXNwZXJvdXMgbWVhbiBhbnl0aGluZyB0byB5b3U/IFBsZWFzZSBzYXkgbm8gLS0gUGxlYXNlIHNheSBuby4iIFJlYWwgY2FzdWFsIGFuZCBhbGwuIExpa2Ugbm90aGluZyBtYXR0ZXJlZCBhbnltb3JlLiBUaGVuIGhlIHBpY2tzIHVwIGEgYnJpZ2h0LWdyZWVuIGNodW5rIG9mIGl0IGFuZCBzbmlmZnMgaXQsIGxpY2tzIGl0IHdpdGggaGlzIHRvbmd1ZS4gIkZpcnN0IG9mIGFsbCwgeW91IGNhbid0IHB1dCB0aGF0IHN0dWZmIGluIHlvdXIgbW91dGgsIHlvdSBpZGlvdC4iIEZyYW5rIGhhZCBhIHdheSBvZiB0ZWxsaW5nIGl0IGxpa2UgaGUgc2F3IGl0LiAiTWFuLCBzb21ldGltZXMgSSB0aGluayBJIGhvb2tlZCB1cCB3aXRoIGEgZ29kZGFtbiBtb3Jvbi4iIFRoZSB0aGluZyBGcmFuayBkaWRuJ3QgdW5kZXJzdGFuZCBhYm91dCBtZSAtLSBvbmUgb2YgdGhlIHRoaW5ncywgYW55d2F5IC0tIHdhcyB0aGF0IG1vcm9uIHNwZWxsZWQgYmFja3dhcmRzIHNwZWxsZWQgIm5vcm9tLiIgVGhhdCBnb3QgbWUgdGhyb3VnaCBhIGxvdCBvZiBsb25lbHkgbmlnaHRzLiBXaGVuIHRoZSBjYXR0bGUgY2FycyBmaW5hbGx5IGNhbWUsIG1lIGFuZCBGcmFuayB3YW5kZXJlZCBhcm91bmQgdGhlIGJhY2sgZm9yIGEgcXVpY2sgWW9vaG9vLCBidXQgYnkgdGhlbiBldmVyeXRoaW5nIGhhZCBnb25lIHRvIGhlbGwuICJXaHksIHdoeSwgd2h5LCIgTGFycnkgKEZyYW5rJ3MgYWNjb3VudGFudCkgc2FpZCwgSSB0aGluayB0byBoaW1zZWxmIG1vcmUgdGhhbiBhbnl0aGluZy4gIldlIGFsd2F5cyBnZXQgc3R1Y2sgZG9pbmcgdGhlIHN0dWZmIHRoYXQgbm9ib2R5IGVsc2Ugd2FudHMgdG8gZG8uIFdlIGFsd2F5cyBnZXQgdGhlIHNob3J0IGVuZCBvZiB0aGUgc3RpY2suIFNjcmV3IHRoZW0uIiBMYXJyeSBzb21ldGltZXMgd2VudCBvZmYgbGlrZSB0aGlzIC0tIGJsYWgsIGJsYWgsIGJsYWgsIHdoYXRldmVyLiBTcG9vbnMgYW5kIGZvcmtzLCB3aGF0ZXZlci4gVGhlIHBvaW50IHRvIGhpbSB3YXMgYWx3YXlzIHRoYXQgdGhlcmUgd2FzIG5vIHBvaW50LCBleGNlcHQgbWF5YmUgZm9yIHRoZSBwb2ludCBvbiBoaXMgcG9pbnR5IGFzcy4gIkplc3VzLCIgSSBzYWlkLCAiR2l2ZSBpdCBhIHJlc3QsIHBhbC4gVGhlcmUncyBvbmx5IHNvIG11Y2ggTW9yayBEaXNod2FzaGluZyBMaXF1aWQgdG8gZ28gYXJvdW5kLiBObywgbm8sIG5vLiIgKFllYWgsIGxpa2UgdGhhdCBtYXR0ZXJlZCwgd2FzIGFsbCBhbnlvbmUgY291bGQgdGhpbmsgaW4gdGhvc2UgZGF5cyBvZiBjbGFtbXkgU3BhbSBhbmQgU3ByaXRlLikgIk5vbmUgb2YgdGhhdCdzIGF2YWlsYWJsZSwgbm90IHNpbmNlIHRoZSB3cmVjay4gTWFuLCB5b3Uga25vdyB0aGF0IC0tIHNob3VsZCBrbm93IHRoYXQgYmV0dGVyIHRoYW4gYW55b25lJ3MgY291c2luLiBEb2VzIHRoZSB3b3JkIHBsZXNwZXJvdXMgbWVhbiBhbnl0aGluZyB0byB5b3U/IFBsZWFzZSBzYXkgbm8gLS0gUGxlYXNlIHNheSBuby4iIFJlYWwgY2FzdWFsIGFuZCBhbGwuIExpa2Ugbm90aGluZyBtYXR0ZXJlZCBhbnltb3JlLiBUaGVuIGhlIHBpY2tzIHVwIGEgYnJpZ2h0LWdyZWVuIGNodW5rIG9mIGl0IGFuZCBzbmlmZnMgaXQsIGxpY2tzIGl0IHdpdGggaGlzIHRvbmd1ZS4gIkZpcnN0IG9mIGFsbCwgeW91IGNhbid0IHB1dCB0aGF0IHN0dWZmIGluIHlvdXIgbW91dGgsIHlvdSBpZGlvdC4iIEZyYW5rIGhhZCBhIHdheSBvZiB0ZWxsaW5nIGl0IGxpa2UgaGUgc2F3IGl0LiAiTWFuLCBzb21ldGltZXMgSSB0aGluayBJIGhvb2tlZCB1cCB3aXRoIGEgZ29kZGFtbiBtb3Jvbi4iIFRoZSB0aGluZyBGcmFuayBkaWRuJ3QgdW5kZXJzdGFuZCBhYm91dCBtZSAtLSBvbmUgb2YgdGhlIHRoaW5ncywgYW55d2F5IC0tIHdhcyB0aGF0IG1vcm9uIHNwZWxsZWQgYmFja3dhcmRzIHNwZWxsZWQgIm5vcm9tLiIgVGhhdCBnb3QgbWUgdGhyb3VnaCBhIGxvdCBvZiBsb25lbHkgbmlnaHRzLiBXaGVuIHRoZSBjYXR0bGUgY2FycyBmaW5hbGx5IGNhbWUsIG1lIGFuZCBGcmFuayB3YW5kZXJlZCBhcm91bmQgdGhlIGJhY2sgZm9yIGEgcXVpY2sgWW9vaG9vLCBidXQgYnkgdGhlbiBldmVyeXRoaW5nIGhhZCBnb25lIHRvIGhlbGwuICJXaHksIHdoeSwgd2h5LCIgTGFycnkgKEZyYW5rJ3MgYWNjb3VudGFudCkgc2FpZCwgSSB0aGluayB0byBoaW1zZWxmIG1vcmUgdGhhbiBhbnl0aGluZy4gIldlIGFsd2F5cyBnZXQgc3R1Y2sgZG9pbmcgdGhlIHN0dWZmIHRoYXQgbm9ib2R5IGVsc2Ugd2FudHMgdG8gZG8uIFdlIGFsd2F5cyBnZXQgdGhlIHNob3J0IGVuZCBvZiB0aGUgc3RpY2suIFNjcmV3IHRoZW0uIiBMYXJyeSBzb21ldGltZXMgd2VudCBvZmYgbGlrZSB0aGlzIC0tIGJsYWgsIGJsYWgsIGJsYWgsIHdoYXRldmVyLiBTcG9vbnMgYW5kIGZvcmtzLCB3aGF0ZXZlci4gVGhlIHBvaW50IHRvIGhpbSB3YXMgYWx3YXlzIHRoYXQgdGhlcmUgd2FzIG5vIHBvaW50LCBleGNlcHQgbWF5YmUgZm9yIHRoZSBwb2ludCBvbiBoaXMgcG9pbnR5IGFzcy4gIkplc3VzLCIgSSBzYWlkLCAiR2l2ZSBpdCBhIHJlc3QsIHBhbC4gVGhlcmUncyBvbmx5IHNvIG11Y2ggTW9yayBEaXNod2FzaGluZyBMaXF1aWQgdG8gZ28gYXJvdW5kLiBObywgbm8sIG5vLiIgKFllYWgsIGxpa2UgdGhhdCBtYXR0ZXJlZCwgd2FzIGFsbCBhbnlvbmUgY291bGQgdGhpbmsgaW4gdGhvc2UgZGF5cyBvZiBjbGFtbXkgU3BhbSBhbmQgU3ByaXRlLikgIk5vbmUgb2YgdGhhdCdzIGF2YWlsYWJsZSwgbm90IHNpbmNlIHRoZSB3cmVjay4gTWFuLCB5b3Uga25vdyB0aGF0IC0tIHNob3VsZCBrbm93IHRoYXQgYmV0dGVyIHRoYW4gYW55b25lJ3MgY291c2luLiBEb2VzIHRoZSB3b3JkIHBsZXNwZXJvdXMgbWVhbiBhbnl0aGluZyB0byB5b3U/IFBsZWFzZSBzYXkgbm8gLS0gUGxlYXNlIHNheSBuby4iIFJlYWwgY2FzdWFsIGFuZCBhbGwuIExpa2Ugbm90aGluZyBtYXR0ZXJlZCBhbnltb3JlLiBUaGVuIGhlIHBpY2tzIHVwIGEgYnJpZ2h0LWdyZWVuIGNodW5rIG9mIGl0IGFuZCBzbmlmZnMgaXQsIGxpY2tzIGl0IHdpdGggaGlzIHRvbmd1ZS4gIkZpcnN0IG9mIGFsbCwgeW91IGNhbid0IHB1dCB0aGF0IHN0dWZmIGluIHlvdXIgbW91dGgsIHlvdSBpZGlvdC4iIEZyYW5rIGhhZCBhIHdheSBvZiB0ZWxsaW5nIGl0IGxpa2UgaGUgc2F3IGl0LiAiTWFuLCBzb21ldGltZXMgSSB0aGluayBJIGhvb2tlZCB1cCB3aXRoIGEgZ29kZGFtbiBtb3Jvbi4iIFRoZSB0aGluZyBGcmFuayBkaWRuJ3QgdW5kZXJzdGFuZCBhYm91dCBtZSAtLSBvbmUgb2YgdGhlIHRoaW5ncywgYW55d2F5IC0tIHdhcyB0aGF0IG1vcm9uIHNwZWxsZWQgYmFja3dhcmRzIHNwZWxsZWQgIm5vcm9tLiIgVGhhdCBnb3QgbWUgdGhyb3VnaCBhIGxvdCBvZiBsb25lbHkgbmlnaHRzLiBXaGVuIHRoZSBjYXR0bGUgY2FycyBmaW5hbGx5IGNhbWUsIG1lIGFuZCBGcmFuayB3YW5kZXJlZCBhcm91bmQgdGhlIGJhY2sgZm9yIGEgcXVpY2sgWW9vaG9vLCBidXQgYnkgdGhlbiBldmVyeXRoaW5nIGhhZCBnb25lIHRvIGhlbGwuICJXaHksIHdoeSwgd2h5LCIgTGFycnkgKEZyYW5rJ3MgYWNjb3VudGFudCkgc2FpZCwgSSB0aGluayB0byBoaW1zZWxmIG1vcmUgdGhhbiBhbnl0aGluZy4gIldlIGFsd2F5cyBnZXQgc3R1Y2sgZG9pbmcgdGhlIHN0dWZmIHRoYXQgbm9ib2R5IGVsc2Ugd2FudHMgdG8gZG8uIFdlIGFsd2F5cyBnZXQgdGhlIHNob3J0IGVuZCBvZiB0aGUgc3RpY2suIFNjcmV3IHRoZW0uIiBMYXJyeSBzb21ldGltZXMgd2VudCBvZmYgbGlrZSB0aGlzIC0tIGJsYWgsIGJsYWgsIGJsYWgsIHdoYXRldmVyLiBTcG9vbnMgYW5kIGZvcmtzLCB3aGF0ZXZlci4gVGhlIHBvaW50IHRvIGhpbSB3YXMgYWx3YXlzIHRoYXQgdGhlcmUgd2FzIG5vIHBvaW50LCBleGNlcHQgbWF5YmUgZm9yIHRoZSBwb2ludCBvbiBoaXMgcG9pbnR5IGFzcy4gIkplc3VzLCIgSSBzYWlkLCAiR2l2ZSBpdCBhIHJlc3QsIHBhbC4gVGhlcmUncyBvbmx5IHNvIG11Y2ggTW9yayBEaXNod2FzaGluZyBMaXF1aWQgdG8gZ28gYXJvdW5kLiBObywgbm8sIG5vLiIgKFllYWgsIGxpa2UgdGhhdCBtYXR0ZXJlZCwgd2FzIGFsbCBhbnlvbmUgY291bGQgdGhpbmsgaW4gdGhvc2UgZGF5cyBvZiBjbGFtbXkgU3BhbSBhbmQgU3ByaXRlLikgIk5vbmUgb2YgdGhhdCdzIGF2YWlsYWJsZSwgbm90IHNpbmNlIHRoZSB3cmVjay4gTWFuLCB5b3Uga25vdyB0aGF0IC0tIHNob3VsZCBrbm93IHRoYXQgYmV0dGVyIHRoYW4gYW55b25lJ3MgY291c2luLiBEb2VzIHRoZSB3b3JkIHBsZXNwZXJvdXMgbWVhbiBhbnl0aGluZyB0byB5b3U/IFBsZWFzZSBzYXkgbm8gLS0gUGxlYXNlIHNheSBuby4iIFJlYWwgY2FzdWFsIGFuZCBhbGwuIExpa2Ugbm90aGluZyBtYXR0ZXJlZCBhbnltb3JlLiBUaGVuIGhlIHBpY2tzIHVwIGEgYnJpZ2h0LWdyZWVuIGNodW5rIG9mIGl0IGFuZCBzbmlmZnMgaXQsIGxpY2tzIGl0IHdpdGggaGlzIHRvbmd1ZS4gIkZpcnN0IG9mIGFsbCwgeW91IGNhbid0IHB1dCB0aGF0IHN0dWZmIGluIHlvdXIgbW91dGgsIHlvdSBpZGlvdC4iIEZyYW5rIGhhZCBhIHdheSBvZiB0ZWxsaW5nIGl0IGxpa2UgaGUgc2F3IGl0LiAiTWFuLCBzb21l"
            .getBytes();
    
	/** KB in bytes. */
	private static final long KB_BYTES = 1024;
	
	/** MB in bytes. */
	private static final long MB_BYTES = KB_BYTES * KB_BYTES;
	
	/** GB in bytes. */
	private static final long GB_BYTES = MB_BYTES * KB_BYTES;
	
	/** TB in bytes. */
	private static final long TB_BYTES = GB_BYTES * KB_BYTES;
	
	/** PB in bytes. */
	private static final long PB_BYTES = TB_BYTES * KB_BYTES;
	
	/** Index of the directive-inlining flag. **/
	public static final int IDX_INLINING = 0;
	
	/** Index of the subjective packet jettisoning flag. **/
	public static final int IDX_SPJ = 1;
	
	/** Index of the bilateral serialization flag. **/
	public static final int IDX_BS = 2;
	
	/** Extrospector look interval in milliseconds. */
	public static final int EXTROSPECTOR_LOOK_MILLIS_INTERVAL = 500;
	
	/** Compression pellet budget in bytes. */
	public static final int PELLET_CT = 2048;
	
	/** Bilateral serialization aggression factor. */
	public static final int BILAT_AGGRESSION_FACTOR = 3;
	
	/**
	 * Operation count; each operation gets its own pumper-dumper.
	 */
	protected static int opsCount = 0;
	
	/**
	 * Operates on files. Additional parameters supported
	 * through {@code optionsMap}.
	 * 
	 * @param compress If {@code true}, compresses the input
	 *        file to the output file. If {@code false},
	 *        decompresses the input to the output.
	 * @param listener Progress listener to notify of work.
	 * @param inputFile Input file.
	 * @param outputFile Output file.
	 * @param prefix Text message prefix.
	 * @param suffix Text message suffix.
	 * @param rFmt Ratio format.
	 * @param nFmt Number format.
	 * @param optionsMap Compression options map.
	 * @throws IOException In case of trouble opening or
	 *         operating on files.
	 */
	public static void doOperation(final boolean compress, 
			                       final ProgressListener listener, 
			                       final File inputFile, 
			                       final File outputFile, 
			                       final String prefix, 
			                       final String suffix,
			                       final NumberFormat rFmt,
			                       final NumberFormat nFmt,
			                       final Map<String, Boolean> optionsMap) throws IOException {
		// The start is announced before any file is opened. If any later step throws, the
		// exception propagates after the finally block closes the streams, so
		// notifyOperationComplete at the end is reached only on success.
		listener.notifyStartOperation(compress);
		
		// per-operation pumper-dumper
		final PumperDumper pumperDumper = PumperDumperFactory.getPumperDumper(opsCount++, listener);
		
		// The cast reaches setCompressionOptions through the concrete type. The options map is
		// handed over on both the compress and decompress paths, before the per-option setters
		// below run.
		final Extrospector extrospector = new ArchiveExtrospector(listener, EXTROSPECTOR_LOOK_MILLIS_INTERVAL);
		((ArchiveExtrospector) extrospector).setCompressionOptions(optionsMap);
		
		final LivermoreTypeProvider ltp = new LivermoreTypeProvider();
		// The iMat built here with ltp is passed into generateEnfolder.
		final InvulnerabilityMatrix iMat = new InvulnerabilityMatrix(ltp, 1024, true);
		
		// The blank line separates this operation's messages from earlier listener output.
		listener.outPrintln("");
		listener.outPrintln("Initializing...");
		// The working directory comes from the user.dir system property.
		listener.outPrintln("Initialized; cwd: " + System.getProperty("user.dir"));
		listener.outPrintln(compress ? "Compressing " + inputFile.getAbsolutePath() + "..." : "Decompressing " + inputFile.getAbsolutePath() + "...");

		// Both streams are declared outside the try so the finally block can close whichever one
		// was opened; either stays null if its constructor threw.
		BufferedInputStream br = null;
		BufferedOutputStream bw = null;
		
		try {
			br = new BufferedInputStream(new FileInputStream(inputFile));
			// Opening the FileOutputStream creates or truncates the output file before the
			// enfolder is generated, so a failure after this point leaves an empty or partial
			// output file.
			bw = new BufferedOutputStream(new FileOutputStream(outputFile));
			
			// The same call builds the enfolder for both directions, differing only in the
			// compress argument. Decompression skips exactly enf.length bytes, so the payload is
			// found only if this length matches the length of the block written at compress time.
			final byte[] enf = HardshellOverlayInterjector.generateEnfolder(PELLET_CT, OBA_BYTES, iMat, listener, extrospector, compress);
			final int enfLen = enf.length;
			
			// Example: compressing a 10,000-byte file with a 3,000-byte enfolder expects 13,000
			// bytes, while decompressing a 2,000-byte file with the same enfolder gives -1,000,
			// which the next line replaces with 1.
			final long totalBytes = inputFile.length() + (compress ? enfLen : (enfLen * -1));
			listener.notifyExpectedTotalBytes(totalBytes <= 0 ? 1 : totalBytes); // never report a non-positive total
			
			// Only the compress path reads or changes these three options; decompress reports from
			// cdFlags instead. declined records that the flags could not be read from the input.
			boolean inliningEnabled = true;
			boolean spjEnabled = true;
			boolean bsEnabled = true;
			boolean declined = false;
			
			// Splitting on the empty string yields eight one-character strings, so the IDX_
			// constants 0, 1 and 2 select the first three flag positions.
			String[] cdFlags = "00000000".split("");
			
			// chunkIdx counts bytes since the last progress tick, and byteCount counts payload
			// bytes copied, excluding the enfolder.
			int chunkIdx = 0;
			long byteCount = 0L;
			
			if (compress) {
				// Unboxing with booleanValue() throws NullPointerException if any of the three
				// keys is absent, so a compress call needs all three entries in optionsMap.
				inliningEnabled = optionsMap.get("inliningEnabled").booleanValue();
				spjEnabled = optionsMap.get("spjEnabled").booleanValue();
				bsEnabled = optionsMap.get("bsEnabled").booleanValue();
				
				// The chosen options are pushed into the extrospector before the enfolder is
				// pumped and written.
				extrospector.setDoInlinedPumpDirectives(inliningEnabled);
				extrospector.setEnableSPJ(spjEnabled);
				extrospector.setEnableBilatSerialization(bsEnabled);

				// The aggression factor is set only when bilateral serialization is on; otherwise
				// the extrospector keeps whatever value it already has.
				if (bsEnabled) {
					extrospector.setBilatSerializationAggressionFactor(BILAT_AGGRESSION_FACTOR);
				}
				
				// The pumped text must contain "00000000", or indexOf returns -1 and substring
				// throws. Example: pumped text "ab/00000000cd" with inlining on, SPJ off and BS on
				// is written as "ab/10100000cd". The String conversion and getBytes both use the
				// platform default charset.
				final String pumpedStr = new String(pumperDumper.pump(enf));
				
				// replace the eight-character flag placeholder with the option flags
				bw.write((pumpedStr.substring(0, pumpedStr.indexOf("00000000"))
						 + (inliningEnabled ? "1" : "0") 
						 + (spjEnabled ? "1" : "0")
						 + (bsEnabled ? "1" : "0")
						 + "00000"
					     + pumpedStr.substring(pumpedStr.indexOf("00000000") + 8)).getBytes()); 
			}
			else {
				// Any exception while reading the flags, including a short read, is caught and
				// turns into the declined state rather than aborting the operation.
				try {
					// read the flags from the hard-shell, then rewind the stream
					final byte[] flagInfo = pumperDumper.unpump(new byte[28]);
					
					// The mark is placed before the 28-byte read so that reset can return to byte
					// 0. The Integer.MAX_VALUE read limit keeps the mark valid across that read.
					br.mark(Integer.MAX_VALUE);
					
					// A file shorter than 28 bytes, or any read returning fewer bytes, counts as a
					// flag-read failure.
					if (br.read(flagInfo) != 28) {
						throw new RuntimeException("less than 28 bytes in hard-shell.");
					}
					
					// The flags are the eight characters after the first '/'. Example: a header
					// starting "XQK/10100000" gives "10100000". With fewer than eight characters
					// after the '/', substring throws and the catch below applies.
					final String flagInfoStr = new String(flagInfo, "UTF-8");
					final String cdFlagStr = flagInfoStr.substring(flagInfoStr.indexOf("/") + 1, flagInfoStr.indexOf("/") + 9);
					
					if (cdFlagStr.length() != 8) {
						throw new RuntimeException("invalid flags.");
					}
					
					// The eight-character flag string becomes eight one-character entries, indexed
					// by the IDX_ constants.
					cdFlags = cdFlagStr.split("");
				}
				catch (Exception e) {
					// The eight '-' entries keep cdFlags at length eight, though the declined path
					// never indexes it.
					declined = true;
					cdFlags = "--------".split("");
				}
				finally {
					// Rewinding in finally returns the stream to the mark whether or not the flags
					// were read, so the skip below always starts at the first byte.
					br.reset(); // rewind to the start of the enfolder
				}

				// skip past the enfolder
				long skipped = br.skip(enfLen);
				// skip may move fewer bytes than asked, so the loop retries, and skipCt bounds the
				// attempts. Example: a 3,000-byte enfolder on a 1,000-byte file skips 1,000, then
				// 0 on each later call. After 3,001 retries the bound throws.
				int skipCt = 0;
				
				try {
					while (enfLen > skipped) {
						if (skipCt > enfLen) {
							throw new RuntimeException("Bad input. Very bad.");
						}
						
						skipped += br.skip(enfLen - skipped);
						skipCt++;
					}
				}
				catch (Exception e) {
					// Any failure while skipping, including an IOException from skip itself, is
					// reported with this single message.
					throw new RuntimeException("Missing or corrupted LOCKB substrate; unable to decompress compressed archive contents.");
				}
 			}

			// startTime is taken after the enfolder has been written or skipped, so the reported
			// speed covers only the payload copy.
			int currentByte = br.read();
			double startTime = System.currentTimeMillis();
			
			while (currentByte != -1) {
				bw.write(currentByte);
				currentByte = br.read();
				chunkIdx++;
				byteCount++;
				
				// The listener receives the running byte total after every single byte.
				listener.notifyBytesWritten(byteCount);
				
				// tick progress every two million bytes
				if (chunkIdx > 2_000_000) {
					// Because the check is strictly greater than two million, the first tick
					// follows byte 2,000,001, and the count then restarts from zero.
					listener.progressTick();
					chunkIdx = 0;
				}
			}
			
			listener.outPrintln("");
			
			// Both directions give a compressed-over-uncompressed ratio. Example: 10,000 payload
			// bytes with a 3,000-byte enfolder give 13,000 / 10,000 = 1.3 for both compress and
			// decompress. An empty payload divides by zero in double arithmetic and yields
			// Infinity, not an exception.
			double inputBytes, outputBytes;
			inputBytes = byteCount;
			outputBytes = byteCount;
			
			if (compress) {
				outputBytes += enfLen;
			} else {
				inputBytes += enfLen;
			}
			
			final double overallRatio = (compress ? outputBytes : inputBytes) / (!compress ? outputBytes : inputBytes);
			double secsTook = (System.currentTimeMillis() - startTime) / 1000d;
			// An elapsed time that rounds to 0 ms is bumped to 1 ms so that bytesPerSec stays
			// finite.
			if (secsTook == 0) {
				secsTook += 0.001;
			}
			final double bytesPerSec = byteCount / secsTook;
			
			listener.outPrintln("");
			// The byte count and throughput both go through formatBytes, so the units are chosen
			// from the size of each value.
			listener.outPrintln((compress ? "Compressed " : "Decompressed ") + 
					            formatBytes(byteCount, nFmt) + " in " + 
					            nFmt.format(secsTook) + " seconds (" + formatBytes(bytesPerSec, nFmt) + " per second)");

			listener.outPrintln("");
			// rFmt controls how the ratio appears, for example as a percentage or a decimal,
			// depending on the format the caller passes in.
			listener.outPrintln(prefix + "Compressed file size is " + rFmt.format(overallRatio) 
				+ " of uncompressed file size, not including effects of c27y-related operations which may"
				+ " increase or decrease file size depending on archive contents, transport route, recipient's Hansen fingerprint, etc.).");

			// Compress messages come from the options just applied. Decompress messages come from
			// the flags read from the input.
			if (compress) { 
					listener.outPrintln("");
					listener.outPrintln("Note: a hard-shell PI contingency overlay enfolds this archive, adding "
							+ enfLen + " bytes to its size. The overlay consists of a protective Livermore-style invulnerability matrix;"
							            + " the on-board algorithm"
								        + "; and " + PELLET_CT + " bytes of R5/C compression pellets deployed into a Bourne-Harman pseudoscaffold.");
					
					if (!inliningEnabled) {
						listener.outPrintln("");
						listener.outPrintln("WARN: PUMP/UNPUMP directives have not been inlined; pumper-dumper reciprocity "
								          + "thus cannot be guaranteed, and will almost certainly not occur during a Closson-Thorpe "
								          + "sub-event. Consider setting \"Always inline PUMP/UNPUMP directives\" (or, from the command line, set the \"inline-pdd\" flag), especially "
								          + "if CTSE's are expected.");
					}
					else {
						listener.outPrintln("");
						listener.outPrintln("All PUMP/UNPUMP directives have been inlined; recipient clients should assume pumper-dumper reciprocity in the transport layer ("
								         	+ "including Willis derivatives).");
					}
					
					if (spjEnabled) {
						listener.outPrintln("");
						listener.outPrintln("SPJ is enabled; the OBA may subjectively discard packets en route based on Hansen analysis.");
					}
					
					if (!bsEnabled) {
						listener.outPrintln("WARN: PUMP/UNPUMP directives have not been inlined!  Pumper-dumper reciprocity "
								          + "thus cannot be guaranteed, and will almost certainly not occur during a Closson-Thorpe "
								          + "sub-event. Consider setting \"Always inline PUMP/UNPUMP directives\", especially "
								          + "if CTSE's are expected.");
					}
					else {
						listener.outPrintln("");
						listener.outPrintln("Bilateral Pseudoawareness capability has been embedded in this archive's fatware substrate; "
								         	+ "packet-racing will occur during transport if metapath-twinned with an identical file.");
					}
			} else {
					// A flag counts as on only when its character is exactly "1"; any other
					// character, such as "0", counts as off.
					if (!declined) {
						final boolean iEF = cdFlags[IDX_INLINING].equals("1");
						final boolean spjF = cdFlags[IDX_SPJ].equals("1");
						final boolean bsF = cdFlags[IDX_BS].equals("1");
						
						if (!iEF) {
							listener.outPrintln("");
							listener.outPrintln("WARN: PUMP/UNPUMP directives appear not to have been inlined; if a CTSE occurred during transport, the archive is likely corrupted.");
						}

						if (spjF) {
							listener.outPrintln("");
							// This message always reports 0 jettisoned bytes; no count is computed
							// here.
							listener.outPrintln("SPJ was enabled for this archive; 0 bytes were subjectively determined not to be of interest and were thus jettisoned, based on the recipient's Hansen manifest.");
						}
						
						if (bsF) {
							listener.outPrintln("");
							listener.outPrintln("Bilateral Pseudoawareness was enabled in this archive's fatware, but no metapath-twinned archive was present, so no PR occurred.");
						}
						else {
							listener.outPrintln("");
							listener.outPrintln("Bilateral Pseudoawareness was not enabled in this archive's fatware, so no PR occurred.");
						}
					}
					else {
						// This path is taken whenever the flag read failed, whether from a short
						// file, a missing '/' segment or a pumper-dumper error.
						listener.outPrintln("");
						listener.outPrintln("WARN: Could not read CTD flags (SPJ, BS, directive-inlining, etc.); archive may be corrupted.");			
					}
			}

			listener.outPrintln("");
			// The success line is printed only after the copy and all messages complete without an
			// exception.
			listener.outPrintln(prefix + (compress ? "Compress" : "Decompress") + " success: output file is " + outputFile.getAbsolutePath());
		}
		finally {
			// Both streams are closed whether or not the operation succeeded. Closing bw also
			// flushes its buffered output to the file.
			if (br != null) {
				br.close();
			}
			
			if (bw != null) {
				bw.close();
			}
		}
		
		// Completion is announced only after the streams are closed, so the output file is
		// complete when the listener receives it.
		listener.notifyOperationComplete(outputFile);
	}
	
	/**
	 * Formats bytes as text.
	 * 
	 * @param bytes Bytes.
	 * @param nFmt Number format.
	 * @return Formatted output e.g., <tt>116.68 KB</tt>.
	 */
	protected static String formatBytes(final double bytes, final NumberFormat nFmt) {
		// Thresholds step by powers of 1024, each unit applying below the next. Example: 119,480
		// bytes is 119,480 / 1024 = 116.68 KB. Values of a petabyte or more stay in PB, for
		// example 2048 PB. Negative input falls into this first branch.
		if (bytes < KB_BYTES) {
			return nFmt.format(bytes) + " bytes";
		}
		
		if (bytes < MB_BYTES) {
			return nFmt.format(bytes / KB_BYTES) + " KB";
		}
		
		if (bytes < GB_BYTES) {
			return nFmt.format(bytes / MB_BYTES) + " MB";
		}
		
		if (bytes < TB_BYTES) {
			return nFmt.format(bytes / GB_BYTES) + " GB";
		}
		
		if (bytes < PB_BYTES) {
			return nFmt.format(bytes / TB_BYTES) + " TB";
		}

		return nFmt.format(bytes / PB_BYTES) + " PB";
	}
}

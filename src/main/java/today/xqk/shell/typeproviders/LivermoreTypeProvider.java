/*
 * Forwards theorem and wasChecksumGood untouched to TypeProvider.finalizeSubstrateProlepticism,
 * with no logic of its own.
 */
package today.xqk.shell.typeproviders;

import today.xqk.shell.TypeProvider;

public class LivermoreTypeProvider implements TypeProvider {
    @Override
    public void provide(int theorem, boolean wasChecksumGood) {
        TypeProvider.finalizeSubstrateProlepticism(theorem, wasChecksumGood);
    }
}

/*
 * Single-method contract for copying one path to another.
 */
package unnamed;

import java.nio.file.Path;

import kotlin.io.path.CopyActionResult;

public interface PathCopier {
    public CopyActionResult copyPath(Path source, Path target, boolean onError);
}

/*
 * Visitor over the PDF COS object types: each overload handles one concrete type, returns an
 * arbitrary Object result and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ProtoVisitor {
    Object visit(CosDictionary cosDictionary) throws IOException;
    Object visit(PdfArray cosArray) throws IOException;
    Object visit(CosNull cosNull) throws IOException;
    Object visit(CosObject cosObject) throws IOException;
    Object visit(PdfName cosName) throws IOException;
    Object visit(CosNames cosNameIndirect) throws IOException;
    Object visit(CosInteger cosInteger) throws IOException;
    Object visit(CosString cosString) throws IOException;
    Object visit(CosStream cosStream) throws IOException;
    Object visit(CosObjectKey cosObjectKey) throws IOException;
}

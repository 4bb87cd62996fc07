/*
 * Wraps a FlagMessage base object together with its file offset and generation number. readFrom
 * passes the visitor to the base object. When the base is null it reads CosNull.NULL instead, so
 * callers still get a result.
 */
package unnamed;

import java.io.IOException;

/**
 * Wraps a base object together with its offset and generation number.
 */
public class CosObject extends FlagMessage implements CosUpdatable {

    public FlagMessage baseObject;
    public long offset;
    public int generation;
    public boolean parsed;

    public boolean resolving = false;

    public CosObject(FlagMessage baseObject) {
        setBase(baseObject);
    }

    public FlagMessage getBase() {
        return this.baseObject;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public final void setBase(FlagMessage baseObject) {
        this.baseObject = baseObject;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public boolean isParsed() {
        return this.parsed;
    }

    @Override
    public Object readFrom(ProtoVisitor protoVisitor) throws IOException {
        FlagMessage base = getBase();
        // A missing base is read as the shared null object rather than failing.
        return base != null ? base.readFrom(protoVisitor) : CosNull.NULL.readFrom(protoVisitor);
    }

    @Override
    public String toString() {
        // Shows only offset and generation, for example "COSObject{120, 0}", and nothing of the
        // base object.
        return "COSObject{" + offset + ", " + generation + "}";
    }
}

/*
 * Holds a database context, a field mask and a scheme list shared by every session, and combines
 * them with a per-call label and params into a new SessionSourceImpl.
 */
package unnamed;

import java.util.List;

public class SessionFactory {
    public final DatabaseContext repository;
    public final List schemes;
    public final FieldMask translator;

    public SessionFactory(DatabaseContext databaseContext, FieldMask fieldMask, List list) {
        this.repository = databaseContext;
        this.translator = fieldMask;
        this.schemes = list;
    }

    public SessionSource create(Label label, SessionParams params) {
        return new SessionSourceImpl(label, this.repository, this.translator, params, this.schemes);
    }
}

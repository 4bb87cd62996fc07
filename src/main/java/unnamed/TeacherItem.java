package unnamed;

import com.alveto.omrevaluator.more.models.Teacher;

/**
 * A row of the teachers list: the member and whether he is the signed-in user.
 */
public class TeacherItem {
    public boolean currentUser;
    public Teacher teacher;

    public TeacherItem(boolean currentUser, Teacher teacher) {
        this.currentUser = currentUser;
        this.teacher = teacher;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }
}

package constraints;

import java.util.List;

/** Told which of the tracked work specs (by id) have their constraints met or unmet. */
public interface ConstraintsListener {
    void onConstraintsMet(List<String> workSpecIds);

    void onConstraintsUnmet(List<String> workSpecIds);
}

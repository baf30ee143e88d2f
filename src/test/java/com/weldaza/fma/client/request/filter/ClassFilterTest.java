package com.weldaza.fma.client.request.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.Program;

import org.junit.Test;

/**
 * Which classes a listing leaves out, with the shipped settings: an active class of a program
 * stays; an inactive one, a cancelled one the studio hides, and an enrollment on the enrollment
 * listing go.
 */
public class ClassFilterTest {

    @Test
    public void activeClassesStayOthersAreHidden() {
        // The second argument marks the enrollment listing.
        assertFalse(ClassFilter.shouldHideClass(klass(true, false, "DropIn"), false));
        assertTrue(ClassFilter.shouldHideClass(klass(false, false, "DropIn"), false));
        assertTrue(ClassFilter.shouldHideClass(klass(true, true, "DropIn"), false));
        // An Enrollment class is hidden only on the enrollment listing (true). It stays on other
        // listings, as the next line shows.
        assertTrue(ClassFilter.shouldHideClass(klass(true, false, "Enrollment"), true));
        assertFalse(ClassFilter.shouldHideClass(klass(true, false, "Enrollment"), false));
    }

    private static ClassData klass(boolean active, boolean cancelled, String scheduleType) {
        Program program = new Program();
        program.setId(1);
        program.setScheduleType(scheduleType);
        ClassDescription description = new ClassDescription();
        description.setProgram(program);
        ClassData data = new ClassData();
        data.setActive(active);
        data.setIsCanceled(cancelled);
        // Set on every class, so the cancelled one at the third assertion is hidden.
        data.setHideCancel(true);
        data.setClassDescription(description);
        return data;
    }
}

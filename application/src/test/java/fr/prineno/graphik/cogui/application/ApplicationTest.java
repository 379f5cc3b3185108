/*
 * Runs ApplicationJobs as a JUnit 3 suite built by NbModuleSuite and records the outcome in a
 * TestResult. Failures and errors are joined into the assertion message, with errors also carrying
 * their stack traces. The run must pass and must count exactly three tests.
 */
package fr.prineno.graphik.cogui.application;

import java.util.Enumeration;
import java.util.logging.Level;

import junit.framework.TestFailure;
import junit.framework.TestResult;

import org.junit.jupiter.api.Test;
import org.netbeans.junit.NbModuleSuite;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the built application (the clusters of target/cogui) with every module enabled and runs
 * {@link ApplicationJobs} inside it. Any exception logged while it runs fails the suite.
 */
class ApplicationTest {

    @Test
    void applicationJobsRunInsideThePlatform() {
        // enableClasspathModules(false) stops classpath jars from being loaded as modules, so only
        // cluster modules start. failOnException(Level.INFO) fails the run on any exception logged
        // at INFO or above.
        junit.framework.Test suite = NbModuleSuite.createConfiguration(ApplicationJobs.class)
                .clusters(".*").enableModules(".*").honorAutoloadEager(true)
                .enableClasspathModules(false)
                .gui(true)
                .failOnException(Level.INFO)
                .suite();
        TestResult result = new TestResult();
        suite.run(result);
        StringBuilder failures = new StringBuilder();
        for (Enumeration<TestFailure> e = result.failures(); e.hasMoreElements();) {
            failures.append(e.nextElement().toString()).append('\n');
        }
        for (Enumeration<TestFailure> e = result.errors(); e.hasMoreElements();) {
            TestFailure f = e.nextElement();
            failures.append(f.toString()).append('\n').append(f.trace()).append('\n');
        }
        assertTrue(result.wasSuccessful(), failures.toString());
        assertEquals(3, result.runCount());
    }
}

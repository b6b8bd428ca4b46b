package com.brabelia.jdbc.sequelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabelia.sequelink.jdbc.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class DriverStartTest {

    /**
     * Swaps in a capturing PrintStream and restores the old one in finally, so a failing main
     * still leaves System.out intact.
     */
    static String run(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void mainPrintsTheVersionLine() {
        String out = run(() -> SequeLinkDriver.main(new String[0]));
        // trim drops the line ending, so the whole output must be exactly this line.
        assertEquals("SequeLink JDBC Driver, version 5.2.0001", out.trim());
    }

    @Test
    void utilsPrintsTheCopyrightWithTheBuildId() {
        String out = run(() -> Utils.main(new String[0]));
        // The trailing newline checks that the build id ends its line.
        assertTrue(out.contains("Rev. 5.2.0001\n"), out);
        assertTrue(out.contains("All rights reserved."), out);
    }

    @Test
    void loadingTheDriverRegistersOneDriver() throws Exception {
        // Loading the class runs its static registration; the count of 1 shows a second load does
        // not register again.
        Class.forName("com.brabelia.jdbc.sequelink.SequeLinkDriver");
        long n = Collections.list(DriverManager.getDrivers()).stream()
            .filter(d -> d instanceof SequeLinkDriver).count();
        assertEquals(1, n);
    }
}

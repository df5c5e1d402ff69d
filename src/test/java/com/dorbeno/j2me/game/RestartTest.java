/*
 * Runs Phone.main in a fresh JVM on each call with the steps given, and returns the REPORT line it
 * prints. user.home points at a temporary folder, so file record stores persist across the runs of
 * one test while each test starts empty.
 */
package com.dorbeno.j2me.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** Each run of the game is a phone starting it anew, its record stores kept between runs. */
public class RestartTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String run(String... steps) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-Djava.awt.headless=true", "-Duser.home=" + home.getRoot(), "-cp",
				System.getProperty("java.class.path"), Phone.class.getName()));
		command.addAll(Arrays.asList(steps));
		// Merging stderr into stdout and reading to the end keeps the child from blocking on a
		// full pipe; the last REPORT line wins, its 7-character prefix cut off.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String report = null;
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line; (line = output.readLine()) != null;) {
			if (line.startsWith("REPORT "))
				report = line.substring(7);
		}
		// Phone.main ends with System.exit(0), so any other exit code fails the run.
		assertEquals(0, process.waitFor());
		return report;
	}

	@Test
	public void optionsAndLanguageChosenBeforeExitHoldAtTheNextStart() throws Exception {
		String first = run("sound", "language", "exit");
		assertTrue(first, first.startsWith("sound=false running=false label=PARTIDA"));
		String next = run();
		assertTrue(next, next.startsWith("sound=false running=true label=PARTIDA"));
	}

	@Test
	public void matchLeftWhenThePhoneEndsTheGameGoesOnFromItsScore() throws Exception {
		// Each run loses one point before the phone closes the game, so the saved score grows 0-1,
		// then 0-2.
		assertTrue(run("point", "close").endsWith("score=0-1"));
		assertTrue(run("point", "close").endsWith("score=0-2"));
	}
}

/*
 * Checks that lines already flushed to disk are not written a second time when a session later
 * processes the queued vector holding them. It also checks that closing a fresh LogQueue before
 * any line is queued returns without error.
 */
package com.seltevia.General;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogQueueTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void flushedLinesAreNotWrittenAgainByTheQueuedSession() throws Exception
   {
      File dir = tmp.getRoot();
      Cwd.set(dir.getPath());
      final Vector[] queued = new Vector[1];
      FlatLogQueue q = new FlatLogQueue()
      {
         // Captures the vector that flush takes from the queue, so the test can hand that same
         // vector to the session afterwards.
         protected Vector removeLines(String theFileName)
         {
            Vector v = super.removeLines(theFileName);
            if (v != null)
               queued[0] = v;
            return v;
         }
      };
      q.getQueue().close(); // the queued vector is handed to the session below, after the flush
      q.println("flat.log", "one");
      q.println("flat.log", "two");
      q.flush("flat.log");

      FlatLogQueueSession session = new FlatLogQueueSession();
      session.initialize(q.getQueue(), q);
      session.processObject(queued[0]);
      FlatLogFiles.get().close("flat.log");

      // Only flat.log exists, and it holds each line once; a second write by the session would
      // leave one, two, one, two.
      assertEquals(Arrays.asList("flat.log"), Arrays.asList(dir.list()));
      assertEquals(Arrays.asList("one", "two"), Files.readAllLines(new File(dir, "flat.log").toPath()));
   }

   @Test
   public void closeBeforeAnyLine()
   {
      new LogQueue().close();
   }
}

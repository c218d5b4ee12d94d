package com.seltevia.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectQueueTest
{
   @Test(timeout = 10000)
   public void raisingMaxThreadsReturnsWhenNoProcessorCanBeCreated() throws Exception
   {
      // the processor class cannot be loaded, so every attempt to add a processor fails
      ObjectQueue queue = new ObjectQueue("com.seltevia.General.NoSuchProcessor");
      queue.start();
      while (!queue.started())
         Thread.sleep(10);
      assertTrue(queue.addObject("job"));
      Thread.sleep(500); // the main loop parks the object, as no processor takes it
      queue.setMaxThreads(64);
      assertEquals(1, queue.getQueueLength());
      queue.close();
   }
}

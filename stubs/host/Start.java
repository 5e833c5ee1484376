package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric from the launcher activity as a phone would, prints
 * each screen, toast, dialog and what the stand-ins see, and taps the views named in the first
 * argument (comma-separated, e.g. btPermission,btExecute) in turn.
 */
public class Start
{
    public static void main(String[] args)
    {
        System.setProperty("taps", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone
    {
        @Test
        public void run() throws Exception
        {
            Host host = new Host(System.out);
            host.realMsPerStep = 5;
            host.launch();
            for (String name : System.getProperty("taps").split(","))
            {
                if (!name.trim().isEmpty())
                {
                    host.tapWhenShown(name.trim(), 30000);
                    host.run(3000);
                }
            }
            host.run(10000);
        }
    }
}

/*
 * Finds the Windows taskbar window through JNA's User32, reads its screen rectangle and caches its
 * position and size in static fields that the static getters return. buildTaskbarInfo must run
 * before the getters. Until then they return 0, and when the window is not found, earlier values
 * stay.
 */
package util;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Toolkit;

public class TaskbarInfo {

    public static WinDef.RECT rect;
    public static int x, y, width, height;

    public static void buildTaskbarInfo() {
        WinDef.HWND taskbar = User32.INSTANCE.FindWindow("Shell_TrayWnd", null);
        if (taskbar == null) {
            System.out.println("Taskbar not found.");
            return;
        }

        rect = new WinDef.RECT();
        User32.INSTANCE.GetWindowRect(taskbar, rect);

        // Width and height come from the edges; for example, left 0 and right 1920 give a width of
        // 1920.
        x = rect.left;
        y = rect.top;
        width = rect.right - rect.left;
        height = rect.bottom - rect.top;

        // Taskbar is on top.
        if (rect.top == 0 && (height < 200)) {
            System.out.println("Taskbar is at the TOP.");
        }

        // Taskbar is on left side
        else if (rect.left == 0 && (width < 200)) {
            System.out.println("Taskbar is on the LEFT.");
        }

        // Taskbar is on right side
        else if (rect.right == Toolkit.getDefaultToolkit().getScreenSize().width && (width < 200)) {
            System.out.println("Taskbar is on the RIGHT.");
        }

        // Taskbar is on bottom
        else {
            // Bottom is the fallback. A full-width bar 48 pixels high at y 1032 fails all three
            // thin-edge tests and lands here.
            System.out.println("Taskbar is at the BOTTOM.");
        }

    }

    public static int getHeight(){
        return height;
    }
    public static int getWidth(){
        return width;
    }
    public static int getX(){
        return x;
    }
    public static int getY(){
        return y;
    }

}

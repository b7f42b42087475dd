import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {
    
   //главный класс включает в себя поток для игры
    //игровое полотно
    public PipeworkCanvas gameCanvas;                             
    //ссылка на главный класс
    public static Gamelet   instance;

    
    //Запуск приложения
    public final void startApp() {
        //если программа уже запущена, то еще один экземпляро не запускаем
        if(gameCanvas != null)
            return;
        
        //запоминаем GameLet
        instance   = this;
        
        //создаем полотно и заряжаем на экран
        gameCanvas = new PipeworkCanvas ();
        // The canvas is shown before its thread starts, so the first frames are painted onto a
        // visible screen.
        Display.getDisplay(this).setCurrent(gameCanvas);
        
        //запускаем поток игры
        new Thread(gameCanvas).start();
    }

    public final void pauseApp() {
        
    }

    public final void destroyApp(boolean destroy) {
	// Only the static reference is dropped; the game thread is not stopped here.
	instance = null;
    }
}

package app.drive;

public class ErrorLogger implements c.d.a.b.k.e_2
{
    public ErrorLogger(DriveBackend parent)
    {
    }
    
    @Override
    public void a(Exception ex)
    {
    }
}

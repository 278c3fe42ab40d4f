package android.support;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galvano.oceansandempires.permission.C2D_MESSAGE";
  }
}

/*
 * Kotlin Function1 that holds a list and, on each call, applies one of five static functions to
 * that list and the argument, chosen by kind.
 */
package unnamed;

import androidx.camera.camera2.impl.UseCaseSurfaceManager;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt___SequencesKt$minus$4;

import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.service.LocationTrackingService;
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity;

public final class RouteFunction implements Function1 {
  public final int kind;

  public final List items;

  public RouteFunction(List list, int i) {
    this.kind = i;
    this.items = list;
  }

  @Override
  public final Object invoke(Object route) {
    int i = this.kind;
    List list = this.items;
    // Kinds 0 to 2 cast the argument to RouteModel and pass it, with the list, to the tracking or
    // route-description helpers. Kind 3 passes it uncast to a sequence helper. Any other kind
    // casts it to Throwable for UseCaseSurfaceManager.a.
    switch (i) {
      case 0:
        return LocationTrackingService.appendTrackPoints(list, (RouteModel) route);
      case 1:
        return RouteDescriptionActivity.withEquipment(list, (RouteModel) route);
      case 2:
        return RouteDescriptionActivity.withEquipmentIfPresent(list, (RouteModel) route);
      case 3:
        return SequencesKt___SequencesKt$minus$4.a(list, route);
      default:
        return UseCaseSurfaceManager.a(list, (Throwable) route);
    }
  }
}

// Does the host platform's part: creates the service that its designer calls.
var service = new kd.dcs.dcsplat.service.impl.DcsProjectServiceImpl();

// A stand-in for the app's API server, which can't be had here: seed data, the clockings and
// requests that arrive, and the rules that compute every answer from them.
package standin.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

import si.welvevio.time.api.calculations.*;
import si.welvevio.time.api.calculations.onedaymyteam.OneDayMyTeamResponse;
import si.welvevio.time.api.calculations.personsdays.*;
import si.welvevio.time.api.calculations.violations.*;
import si.welvevio.time.api.clocking.*;
import si.welvevio.time.api.common.*;
import si.welvevio.time.api.request.definitions.*;
import si.welvevio.time.api.requests.add.AddRequestRequest;
import si.welvevio.time.api.requests.list.*;
import si.welvevio.time.api.requests.manage.edit.ManagePendingRequestsRequest;
import si.welvevio.time.api.requests.manage.view.*;
import si.welvevio.time.api.work.detail.day.DetailDayWorkResponse;
import si.welvevio.time.api.work.detail.week.*;
import si.welvevio.time.api.work.grouppresence.GroupPresenceResponse;
import si.welvevio.time.api.work.home.*;

final class StandInData {
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter T = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    /** A request the server refuses: answered 501 with this message. */
    static class Refused extends RuntimeException { Refused(String m) { super(m); } }
    /** Data that decrypts but does not parse as the request: answered 400. */
    static class BadData extends RuntimeException { }

    // Seed file shapes
    static class Seed { List<User> Users; List<Event> Events; List<RequestDef> RequestDefinitions; IconResource OpenIntervalIcon, UnderPlannedIcon; }
    static class User { String UserId, Name, ReferenceId, Key, Leader; int VacationDaysPerYear; int[] PlannedMinutes;
        UserPermissions Permissions; GroupClockingPermissions GroupClockingPermissions; }
    static class Event { String Id, Name, Color, IconId; boolean Work, Default, Departure; }
    static class RequestDef { String Id, Description, ViewType; String[] Approvers; boolean Absence; }
    static class GroupClockings { AddGroupClockingRequestData[] Clockings; }

    record Clocking(String userId, LocalDateTime at, String eventId) { }
    record Interval(Event event, LocalTime start, LocalTime end, boolean complete) {
        int minutes() { return (int) Duration.between(start, end).toMinutes(); }
    }
    static class Req { String id, userId, startTime, endTime, value, comment; RequestDef def; LocalDate start, end; LocalDateTime filed; int state = 1; }

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, RequestDef> defs = new LinkedHashMap<>();
    private final Set<Clocking> clockings = new LinkedHashSet<>(); // one per user, date-time and event
    private final List<Req> requests = new ArrayList<>();

    StandInData(Reader seedJson) {
        seed = gson.fromJson(seedJson, Seed.class);
        for (User u : seed.Users) users.put(u.UserId, u);
        for (Event e : seed.Events) events.put(e.Id, e);
        for (RequestDef d : seed.RequestDefinitions) defs.put(d.Id, d);
    }

    static StandInData fromClassPath() {
        return new StandInData(new InputStreamReader(StandInData.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8));
    }

    synchronized String keyOf(String userId) { User u = userId == null ? null : users.get(userId); return u == null ? null : u.Key; }

    synchronized void setKey(String userId, String key) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("Unknown user " + userId);
        u.Key = key;
    }

    synchronized Collection<User> users() { return users.values(); }

    /** Answers one call; null for an unknown action. */
    synchronized Object call(String action, String uid, String json) {
        User me = users.get(uid);
        switch (action) {
            case "ConnectionTest/Test": read(json, UserIdRequest.class); return new SuccessResponse();
            case "Home/GetUserTodaysData": read(json, UserIdRequest.class); return home(me);
            case "Home/GetUserTodaysDetails": {
                DetailDayWorkRequest r = read(json, DetailDayWorkRequest.class);
                return dayDetail(viewable(me, r.UserId), date(r.Date));
            }
            case "Home/GetUserWeeklyData": {
                DetailWeekWorkRequest r = read(json, DetailWeekWorkRequest.class);
                User u = viewable(me, r.UserId);
                DetailWeekWorkResponse res = new DetailWeekWorkResponse();
                res.WeekTimeLines = days(date(r.StartDate), date(r.EndDate)).stream().map(d -> timeline(u, d)).toArray(TimeLineData[]::new);
                return res;
            }
            case "Home/GetPresenceData": {
                read(json, UserIdRequest.class);
                GroupPresenceResponse res = new GroupPresenceResponse();
                res.UsersPresence = presence(me);
                return res;
            }
            case "Home/AddClocking": {
                if (!me.Permissions.ClockingAllowed) throw new Refused("Clocking is not allowed");
                AddClockingRequestData[] cs = read(json, AddClockingRequest.class).Clockings;
                return addClockings(me, cs, false);
            }
            case "Home/AddGroupClocking": {
                if (!me.Permissions.GroupClockingAllowed) throw new Refused("Group clocking is not allowed");
                return addClockings(me, read(json, GroupClockings.class).Clockings, true);
            }
            case "Approval/GetUserRequests": {
                read(json, UserIdRequest.class);
                RequestsListResponse res = new RequestsListResponse();
                res.UserRequests = requests.stream().filter(q -> q.userId.equals(me.UserId)).map(q -> {
                    RequestItemResponse i = fill(new RequestItemResponse(), q);
                    i.Approvers = approverNames(me, q.def);
                    return i;
                }).toArray(RequestItemResponse[]::new);
                return res;
            }
            case "Approval/GetRequestDefinitions": {
                read(json, UserIdRequest.class);
                RequestDefinitionsResponse res = new RequestDefinitionsResponse();
                res.RequestDefinitions = defs.values().stream().map(d -> {
                    RequestDefinitionResponse i = new RequestDefinitionResponse();
                    i.Id = d.Id; i.Description = d.Description; i.ViewType = d.ViewType; i.Approvers = approverNames(me, d);
                    return i;
                }).toArray(RequestDefinitionResponse[]::new);
                return res;
            }
            case "Approval/AddUserRequest": return addRequest(me, read(json, AddRequestRequest.class));
            case "Approval/GetApproverRequests": {
                read(json, UserIdRequest.class);
                PendingRequestsListResponse res = new PendingRequestsListResponse();
                res.ApproverRequests = requests.stream().filter(q -> mayApprove(me, q)).map(q -> {
                    PendingRequestItemResponse i = fill(new PendingRequestItemResponse(), q);
                    i.Id = q.id; i.TeamMember = users.get(q.userId).Name;
                    return i;
                }).toArray(PendingRequestItemResponse[]::new);
                return res;
            }
            case "Approval/ManagePendingUserRequests": return manage(me, read(json, ManagePendingRequestsRequest.class));
            case "Summary/GetPersonsDaysViewData": {
                PersonsDaysRequest r = read(json, PersonsDaysRequest.class);
                List<LocalDate> days = days(date(r.DateFrom), date(r.DateTo));
                PersonsDaysResponse res = new PersonsDaysResponse();
                res.UsersWeeklyPrevalentCategories = team(me, true).stream().map(u -> {
                    PersonsDaysItemResponse i = other(new PersonsDaysItemResponse(), u);
                    PersonsDaysWeekItemResponse w = i.WeeklyPrevalentCategoryIcons = new PersonsDaysWeekItemResponse();
                    for (LocalDate d : days) {
                        IconResource icon = prevalentIcon(u, d);
                        switch (d.getDayOfWeek()) {
                            case MONDAY: w.Monday = icon; break;
                            case TUESDAY: w.Tuesday = icon; break;
                            case WEDNESDAY: w.Wednesday = icon; break;
                            case THURSDAY: w.Thursday = icon; break;
                            case FRIDAY: w.Friday = icon; break;
                            case SATURDAY: w.Saturday = icon; break;
                            default: w.Sunday = icon;
                        }
                    }
                    return i;
                }).toArray(PersonsDaysItemResponse[]::new);
                return res;
            }
            case "Summary/GetViolationsData": {
                LocalDate d = date(read(json, DetailDayWorkRequest.class).Date);
                List<ViolationItemResponse> list = new ArrayList<>();
                for (User u : team(me, true)) {
                    List<IconResource> icons = new ArrayList<>();
                    if (d.isBefore(today())) {
                        if (intervals(u, d).stream().anyMatch(i -> !i.complete())) icons.add(seed.OpenIntervalIcon);
                        if (planned(u, d) > 0 && attendance(u, d) < planned(u, d)) icons.add(seed.UnderPlannedIcon);
                    }
                    if (icons.isEmpty()) continue;
                    ViolationItemResponse i = other(new ViolationItemResponse(), u);
                    i.ViolationIcons = icons.toArray(new IconResource[0]);
                    list.add(i);
                }
                ViolationsResponse res = new ViolationsResponse();
                res.Violators = list.toArray(new ViolationItemResponse[0]);
                return res;
            }
            case "Summary/GetOneDayViewData": {
                LocalDate d = date(read(json, DateRequest.class).Date);
                OneDayMyTeamResponse res = new OneDayMyTeamResponse();
                res.UsersTimeLineData = team(me, true).stream().map(u -> timeline(u, d)).toArray(TimeLineData[]::new);
                return res;
            }
            case "Summary/GetOneDayCalculations": {
                CalculationsSingleDateRequest r = read(json, CalculationsSingleDateRequest.class);
                LocalDate d = date(r.Date);
                return calculations(viewable(me, r.UserId), d, d);
            }
            case "Summary/GetPeriodCalculations": {
                DatePeriodRequest r = read(json, DatePeriodRequest.class);
                days(date(r.DateFrom), date(r.DateTo));
                return calculations(viewable(me, r.UserId), date(r.DateFrom), date(r.DateTo));
            }
            default: return null;
        }
    }

    // ---- parsing helpers

    private <T> T read(String json, Class<T> type) {
        try {
            T t = gson.fromJson(json, type);
            if (t == null) throw new BadData();
            return t;
        } catch (RuntimeException e) {
            throw e instanceof BadData ? e : new BadData();
        }
    }

    private static LocalDate date(String s) {
        try { return LocalDate.parse(s, D); } catch (Exception e) { throw new Refused("Invalid date: " + s); }
    }

    private static List<LocalDate> days(LocalDate from, LocalDate to) {
        if (to.isBefore(from)) throw new Refused("End before start");
        List<LocalDate> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) list.add(d);
        return list;
    }

    private static LocalDateTime now() { return LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES); }
    private static LocalDate today() { return LocalDate.now(); }

    // ---- users and teams

    private User viewable(User me, String userId) {
        if (userId == null || userId.isBlank() || userId.equals(me.UserId)) return me;
        User u = users.get(userId);
        if (u == null) throw new Refused("Unknown user " + userId);
        if (!me.Permissions.GroupViewAllowed || !me.UserId.equals(u.Leader)) throw new Refused("Not allowed to view " + u.Name);
        return u;
    }

    private List<User> team(User me, boolean mustView) {
        if (mustView && !me.Permissions.GroupViewAllowed) throw new Refused("Group view is not allowed");
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (me.UserId.equals(u.Leader)) list.add(u);
        return list;
    }

    private static <T extends OtherUserData> T other(T o, User u) {
        o.UserFullName = u.Name; o.UserReferenceId = u.ReferenceId; o.UserId = u.UserId;
        return o;
    }

    private GroupPresenceDataResponse[] presence(User me) {
        return team(me, false).stream().map(u -> {
            GroupPresenceDataResponse p = other(new GroupPresenceDataResponse(), u);
            List<Interval> list = intervals(u, today());
            Interval last = list.isEmpty() ? null : list.get(list.size() - 1);
            boolean present = last != null && !last.complete() && last.event().Work && !last.start().isAfter(now().toLocalTime());
            p.PresenceStatus = present ? 1 : absent(u, today()) ? 2 : 0;
            return p;
        }).toArray(GroupPresenceDataResponse[]::new);
    }

    // ---- clockings and the day rules

    private SuccessResponse addClockings(User me, AddClockingRequestData[] cs, boolean group) {
        if (cs == null || cs.length == 0) throw new Refused("No clockings");
        List<Clocking> add = new ArrayList<>();
        for (AddClockingRequestData c : cs) {
            LocalDateTime at;
            try { at = LocalDateTime.parse(c.DateTime, DT); } catch (Exception e) { throw new Refused("Invalid date-time: " + c.DateTime); }
            if (!events.containsKey(c.EventId)) throw new Refused("Unknown event " + c.EventId);
            String[] ids = group ? ((AddGroupClockingRequestData) c).UserIds : new String[] { me.UserId };
            if (ids == null || ids.length == 0) throw new Refused("No people selected");
            for (String id : ids) {
                User u = users.get(id);
                if (u == null || !(u == me || me.UserId.equals(u.Leader))) throw new Refused("Not in your team: " + id);
                add.add(new Clocking(id, at, c.EventId));
            }
        }
        clockings.addAll(add);
        return new SuccessResponse();
    }

    private List<Clocking> dayClockings(User u, LocalDate d) {
        List<Clocking> list = new ArrayList<>();
        for (Clocking c : clockings) if (c.userId().equals(u.UserId) && c.at().toLocalDate().equals(d)) list.add(c);
        list.sort(Comparator.comparing(Clocking::at));
        return list;
    }

    /** Each clocking opens an interval of its event until the next one; a departure opens none. */
    private List<Interval> intervals(User u, LocalDate d) {
        List<Clocking> cs = dayClockings(u, d);
        List<Interval> list = new ArrayList<>();
        LocalTime now = now().toLocalTime();
        for (int i = 0; i < cs.size(); i++) {
            Event e = events.get(cs.get(i).eventId());
            if (e.Departure) continue;
            LocalTime start = cs.get(i).at().toLocalTime();
            if (i + 1 < cs.size()) list.add(new Interval(e, start, cs.get(i + 1).at().toLocalTime(), true));
            else list.add(new Interval(e, start, d.equals(today()) && now.isAfter(start) ? now : start, false));
        }
        return list;
    }

    private int attendance(User u, LocalDate d) {
        return intervals(u, d).stream().filter(i -> i.event().Work).mapToInt(Interval::minutes).sum();
    }

    private boolean absent(User u, LocalDate d) {
        return requests.stream().anyMatch(q -> q.userId.equals(u.UserId) && q.state == 2 && q.def.Absence && !d.isBefore(q.start) && !d.isAfter(q.end));
    }

    private static int basePlanned(User u, LocalDate d) { return u.PlannedMinutes[d.getDayOfWeek().getValue() - 1]; }

    private int planned(User u, LocalDate d) { return absent(u, d) ? 0 : basePlanned(u, d); }

    /** The month's differences from its first day up to the date (not past today). */
    private int runningBalance(User u, LocalDate d) {
        int sum = 0;
        for (LocalDate x = d.withDayOfMonth(1); !x.isAfter(d) && !x.isAfter(today()); x = x.plusDays(1)) sum += attendance(u, x) - planned(u, x);
        return sum;
    }

    private int vacationUsed(User u, LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) if (absent(u, x) && basePlanned(u, x) > 0) n++;
        return n;
    }

    private IconResource prevalentIcon(User u, LocalDate d) {
        Map<Event, Integer> sums = new LinkedHashMap<>();
        for (Interval i : intervals(u, d)) sums.merge(i.event(), i.minutes(), Integer::sum);
        Event best = null;
        for (Map.Entry<Event, Integer> en : sums.entrySet()) if (best == null || en.getValue() > sums.get(best)) best = en.getKey();
        return best == null ? null : icon(best.IconId, best.Color);
    }

    private static IconResource icon(String id, String color) {
        IconResource r = new IconResource();
        r.IconId = id; r.Color = color;
        return r;
    }

    private TimeLineData timeline(User u, LocalDate d) {
        TimeLineData t = new TimeLineData();
        t.UserName = u.Name; t.UserReferenceId = u.ReferenceId; t.UserId = u.UserId;
        t.Icon = prevalentIcon(u, d);
        t.TimeLineItems = intervals(u, d).stream().map(i -> {
            TimeLineItem item = new TimeLineItem();
            item.StartTime = i.start().format(T); item.EndTime = i.end().format(T);
            item.Color = i.event().Color; item.IsCompletedCalculationItem = i.complete();
            return item;
        }).toArray(TimeLineItem[]::new);
        return t;
    }

    private ClockingEvent[] clockingEvents(User u, LocalDate d) {
        return dayClockings(u, d).stream().map(c -> {
            Event e = events.get(c.eventId());
            ClockingEvent ev = new ClockingEvent();
            ev.Time = c.at().toLocalTime().format(T); ev.EventName = e.Name; ev.Color = e.Color;
            return ev;
        }).toArray(ClockingEvent[]::new);
    }

    private WorkHoursSummary summary(User u, LocalDate from, LocalDate to, String vacationDays) {
        int plan = 0, att = 0;
        for (LocalDate x : days(from, to)) { plan += planned(u, x); att += attendance(u, x); }
        WorkHoursSummary s = new WorkHoursSummary();
        s.PlanedHours = hm(plan); s.GrossAttendance = hm(att); s.Difference = signed(att - plan);
        s.RunningBalance = signed(runningBalance(u, to)); s.VacationDays = vacationDays;
        return s;
    }

    private WorkHoursSummary daySummary(User u, LocalDate d) {
        int left = u.VacationDaysPerYear - vacationUsed(u, d.withDayOfYear(1), d.withDayOfYear(d.lengthOfYear()));
        return summary(u, d, d, String.valueOf(left));
    }

    static String hm(int min) { return (min < 0 ? "-" : "") + Math.abs(min) / 60 + ":" + String.format("%02d", Math.abs(min) % 60); }
    static String signed(int min) { return (min > 0 ? "+" : "") + hm(min); }

    private DefaultWorkResponse home(User me) {
        LocalDate d = today();
        DefaultWorkResponse r = new DefaultWorkResponse();
        r.UserName = me.Name; r.UserReferenceId = me.ReferenceId; r.UserPermissions = me.Permissions;
        r.EventDefinitions = new EventDefinition();
        r.EventDefinitions.TimeEventDefinitions = events.values().stream().map(e -> {
            TimeEventDefinition t = new TimeEventDefinition();
            t.Key = e.Id; t.Value = e.Name;
            return t;
        }).toArray(TimeEventDefinition[]::new);
        r.EventDefinitions.DefaultClockingId = events.values().stream().filter(e -> e.Default).map(e -> e.Id).findFirst().orElse(null);
        DefaultTodayWorkDataResponse t = r.DefaultTodayWorkDataResponse = new DefaultTodayWorkDataResponse();
        t.TimeLineData = timeline(me, d); t.WorkHoursSummaryData = daySummary(me, d); t.ClockingEvents = clockingEvents(me, d);
        t.GroupClockingPermissions = me.GroupClockingPermissions; t.TeamMembersData = presence(me);
        return r;
    }

    private DetailDayWorkResponse dayDetail(User u, LocalDate d) {
        DetailDayWorkResponse r = new DetailDayWorkResponse();
        r.DailyEvents = clockingEvents(u, d); r.TimeLineData = timeline(u, d); r.WorkHoursSummaryData = daySummary(u, d);
        return r;
    }

    private CalculationsResponse calculations(User u, LocalDate from, LocalDate to) {
        Map<Event, Integer> sums = new LinkedHashMap<>();
        for (Event e : events.values()) sums.put(e, 0);
        for (LocalDate x : days(from, to)) for (Interval i : intervals(u, x)) sums.merge(i.event(), i.minutes(), Integer::sum);
        List<GraphData> items = new ArrayList<>();
        sums.forEach((e, min) -> {
            if (min <= 0) return;
            GraphData g = new GraphData();
            g.Id = Integer.parseInt(e.Id); g.Label = e.Name; g.TimeSpan = hm(min); g.Value = min; g.Color = e.Color;
            items.add(g);
        });
        CalculationsResponse r = new CalculationsResponse();
        r.SummaryData = new SummaryData();
        r.SummaryData.WorkHoursSummaryData = summary(u, from, to, String.valueOf(vacationUsed(u, from, to)));
        r.SummaryData.CategoryItems = items.toArray(new GraphData[0]);
        return r;
    }

    // ---- requests

    /** Approvers of a user's requests of a definition: the user's team leader, when the definition lists them. */
    private List<User> approvers(User u, RequestDef d) {
        List<User> list = new ArrayList<>();
        if (d.Approvers != null) for (String id : d.Approvers) if (id.equals(u.Leader) && users.containsKey(id)) list.add(users.get(id));
        return list;
    }

    private String[] approverNames(User u, RequestDef d) { return approvers(u, d).stream().map(a -> a.Name).toArray(String[]::new); }

    private boolean mayApprove(User me, Req q) {
        return me.Permissions.ManageRequestsAllowed && approvers(users.get(q.userId), q.def).contains(me);
    }

    private SuccessResponse addRequest(User me, AddRequestRequest r) {
        if (!me.Permissions.AddRequestAllowed) throw new Refused("Adding requests is not allowed");
        RequestDef d = defs.get(r.RequestDefinitionId);
        if (d == null) throw new Refused("Unknown request definition " + r.RequestDefinitionId);
        LocalDate start = date(r.StartDate), end = date(r.EndDate);
        if (end.isBefore(start)) throw new Refused("End before start");
        if (r.StartTime != null && r.EndTime != null && end.equals(start) && r.EndTime.compareTo(r.StartTime) < 0) throw new Refused("End before start");
        if (approvers(me, d).isEmpty()) throw new Refused("No approver for " + d.Description);
        Req q = new Req();
        q.id = String.valueOf(requests.size() + 1); q.userId = me.UserId; q.def = d; q.start = start; q.end = end;
        q.startTime = r.StartTime; q.endTime = r.EndTime; q.value = r.Value; q.comment = r.Comment; q.filed = now();
        requests.add(q);
        return new SuccessResponse();
    }

    private <T extends BaseRequestItemResponse> T fill(T i, Req q) {
        String detail = (q.startTime != null ? " " + q.startTime + (q.endTime != null ? "-" + q.endTime : "") : "")
                + (q.value != null && !q.value.isBlank() ? " " + q.value : "");
        i.Description = q.def.Description + detail; i.Comment = q.comment; i.State = q.state;
        i.StartDate = q.start.format(D); i.EndDate = q.end.format(D); i.RequestDate = q.filed.format(DT);
        return i;
    }

    private SuccessResponse manage(User me, ManagePendingRequestsRequest r) {
        if (!me.Permissions.ManageRequestsAllowed) throw new Refused("Managing requests is not allowed");
        if (r.RequestIds == null || r.RequestIds.length == 0) throw new Refused("No requests selected");
        List<Req> list = new ArrayList<>();
        for (String id : r.RequestIds) {
            Req q = requests.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new Refused("Unknown request " + id));
            if (!mayApprove(me, q)) throw new Refused("You may not approve request " + id);
            if (q.state != 1) throw new Refused("Request " + id + " is already decided");
            list.add(q);
        }
        for (Req q : list) q.state = r.ApproveAction ? 2 : 3;
        return new SuccessResponse();
    }
}
